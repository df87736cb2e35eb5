/*
 * Watches the network response path of one device and feeds each new child's "json" string to
 * CommandSender.route, with its "time" as the send time. A child is deleted from the server only
 * when route reports it handled. Otherwise it stays where it is. register moves the shared
 * listener from the old reference to the new device's path, so only one path is observed at a
 * time, and unregister detaches it.
 */
package com.ralrorix.livestream.client.command;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.telteria.client.ChildEventListener;
import com.telteria.client.DataSnapshot;
import com.telteria.client.Telteria;
import com.telteria.client.TelteriaError;
import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.net.TelteRiaFactory;
import com.ralrorix.livestream.command.CommandConstants;

import java.util.HashMap;

public class NetResponseObserver {
    public static final String TAG = "NetResponseObserver";
    /**
     * Reference currently observed, guarded by the class lock; null when not registered.
     */
    private static Telteria theObserver;

    public static void register(BluetoothDevice device) {
        synchronized (NetResponseObserver.class) {
            if (theObserver != null) {
                theObserver.removeEventListener(childEventListener);
            }

            // The path is built from the response path constant and the device address.
            theObserver = TelteRiaFactory.getTelteRia(CommandConstants.WILD_DOG_SERVER_RESPONSE_PATH, device.getAddress());
            theObserver.addChildEventListener(childEventListener);
        }
    }

    public static void unregister() {
        synchronized (NetResponseObserver.class) {
            if (theObserver != null) {
                theObserver.removeEventListener(childEventListener);
            }
            theObserver = null;
        }
    }

    /**
     * One shared instance lets removeEventListener detach it from whichever reference held it
     * before. Only onChildAdded acts; the other callbacks ignore their events.
     */
    private static final ChildEventListener childEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            Log.e(TAG, dataSnapshot.getValue().toString());
            HashMap<?, ?> val = (HashMap<?, ?>) dataSnapshot.getValue();
            if (val == null) {
                return;
            }

            boolean doRemove = false;
            try {
                // A missing time throws when unboxed into route's long parameter. The catch logs
                // it and the child stays on the server.
                Long time = (Long) val.get("time");
                String json = (String) val.get("json");
                if (json != null) {
                    Log.d(TAG, "Got response from network:" + time + "," + val);
                    doRemove = CommandSender.route(json, time, BaseApplication.get());
                }
            } catch (Throwable e) {
                Log.e(TAG, "", e);
            }

            // Entries that could not be parsed are left in place rather than deleted. A failed
            // delete is only logged.
            if (doRemove) {
                try {
                    dataSnapshot.getRef().removeValue();
                } catch (Throwable e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(TelteriaError telteriaError) {
        }
    };
}
