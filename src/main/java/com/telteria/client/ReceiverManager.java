/*
 * Wires two broadcast receivers to the app's sign-in and sign-out actions, forwarding each to
 * AuthManager only while a user is authenticated. registeReceiver registers both static receivers
 * on the given context, and removeRecevier unregisters those same instances, so calls must pair up
 * on a context that still holds them.
 */
package com.telteria.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.telteria.client.core.auth.AuthManager;

public class ReceiverManager {
       
    private static SignInBroadCastReceiver signInBroadCastReceiver = new SignInBroadCastReceiver();
    private static SignOutBroadCastReceiver signOutBroadCastReceiver = new SignOutBroadCastReceiver();
    /**
     * Both receivers share one filter carrying both actions, so each gets every broadcast and
     * relies on its own action check to ignore the other one.
     */
    public static void registeReceiver(Context mContext){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telteria.wilddogauth.signinsuccess");
        intentFilter.addAction("com.telteria.wilddogauth.signoutsuccess");
        registerAppReceiver(mContext, signInBroadCastReceiver, intentFilter);
        registerAppReceiver(mContext, signOutBroadCastReceiver, intentFilter);
    }

    private static void registerAppReceiver(Context mContext, BroadcastReceiver receiver, IntentFilter intentFilter) {
        // From API 33 the receivers are registered as not exported; below it they take only
        // broadcasts from holders of the app's signature permission (see AndroidManifest.xml).
        // Either way other apps cannot deliver these actions to them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, intentFilter,
                    mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
    /**
     * Android throws IllegalArgumentException for a receiver that is not registered, so call this
     * only after registeReceiver and once per registration.
     */
    public static void removeRecevier(Context mContext){
        mContext.unregisterReceiver(signInBroadCastReceiver);
        mContext.unregisterReceiver(signOutBroadCastReceiver);

    }

    static class SignOutBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the broadcast when no user is authenticated, or when it is the sign-in
            // action delivered through the shared filter.
            if(AuthManager.isAuthenticated() && "com.telteria.wilddogauth.signoutsuccess".equals(intent.getAction())){
                AuthManager.unauthByConnection();
            }
        }
    }
    static class SignInBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same guard as the sign-out receiver, but it selects only the sign-in action.
            if(AuthManager.isAuthenticated() && "com.telteria.wilddogauth.signinsuccess".equals(intent.getAction())){
                AuthManager.authByConnection();
            }
        }
    }
}
