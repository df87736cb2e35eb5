package com.telteria.wilddogauth;

import android.content.Context;
import android.util.Log;

import com.telteria.wilddogauth.core.Task;
import com.telteria.wilddogauth.core.Utilities;
import com.telteria.wilddogauth.core.TelteriaExecutor;
import com.telteria.wilddogauth.core.credentialandprovider.AuthCredential;
import com.telteria.wilddogauth.core.result.AuthResult;
import com.telteria.wilddogauth.core.result.ProviderQueryResult;
import com.telteria.wilddogauth.core.wilddoguserinfo.TelteriaAuthManager;
import com.telteria.wilddogauth.model.TelteriaUser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *  A client for interacting with Telteria Auth.
 */
public class TelteriaAuth implements BaseTelteriaAuth {
    private TelteriaUser user = null;
    /**
     * The appId this instance was obtained with. Its auth calls go to this application.
     */
    private String appId;
    /**
     * Static, so every instance shares one listener set and each state change notifies listeners
     * added through any instance. The set keeps a listener added twice only once.
     */
    private static Set<AuthStateListener> mListeners = new HashSet();
    private static com.telteria.wilddogauth.common.Context sContext;
    private static TelteriaExecutor telteriaExecutor;
    private static String mappId;
    /**
     * Keyed by appId and created lazily. It is touched only inside the synchronized getInstance
     * overloads.
     */
    private static Map<String, TelteriaAuth> telteriaAuthMap;
    private static TelteriaAuth telteriaAuth;
    /**
     * A single manager shared by all instances. It is fetched the first time a new appId creates
     * an instance.
     */
    private static TelteriaAuthManager telteriaAuthManager;
    private static Context androidContext;

    private TelteriaAuth() {
    }

    /**
     * Reuses whichever appId was passed last. Before any getInstance(appId, context) call, mappId
     * is null and goes to the empty check.
     */
    public synchronized static TelteriaAuth getInstance() {
        String appId = getAppId();
        return initTelteriaAuth(appId);
    }

    /**
     * Not synchronized itself. It relies on its synchronized callers to guard the lazy map and
     * executor.
     */
    private static TelteriaAuth initTelteriaAuth(String appId) {
        Utilities.emptyStringWithReason(appId, "appId can't be empty !");
        if (telteriaAuthMap == null)
            telteriaAuthMap = new HashMap<>();
        TelteriaAuth telteriaAuth = telteriaAuthMap.get(appId);
        // Overwritten even when the instance already exists, for getInstance() and getAppId().
        // Each instance's auth calls keep the appId it was created with.
        mappId = appId;
        if (telteriaExecutor == null)
            telteriaExecutor = TelteriaExecutor.zzOV();
        if (telteriaAuth == null) {
            telteriaAuth = new TelteriaAuth();
            telteriaAuth.appId = appId;
            telteriaAuthMap.put(appId, telteriaAuth);
            telteriaAuthManager = TelteriaAuthManager.getInstance();
        }
        return telteriaAuth;
    }

    private static void initAppContext(Context context) {
        Utilities.validationObjectRefrence(context);
        androidContext = context;
        com.telteria.wilddogauth.common.Context.setAndroidContext(context);
    }

    /**
     * Both arguments are checked before any static state changes, and the context is stored before
     * the instance lookup.
     */
    public synchronized static TelteriaAuth getInstance(String appId, Context androidContext) {
        Utilities.emptyStringWithReason(appId, "appId can't be empty !");
        Utilities.nullPointerException(androidContext, "The Context can't be null !");
        mappId = appId;
        initAppContext(androidContext);
        return initTelteriaAuth(appId);
    }

    /**
     * Returns the currently signed-in user, or null if there is no signed-in user.
     *
     * @return the current user
     */
    public TelteriaUser getCurrentUser() {
        // Only processListenerWithTelteriaUser changes this; null means signed out.
        return this.user;
    }

    /**
     * Adds a listener that will be called whenever the user's sign-in state changes. The current
     * signed in state will be provided to the callback after this method returns.
     * (There is no need to manually call AuthStateListener.onAuthStateChanged() after adding.)
     *
     * @param authStateListener A listener that will be called whenever the signed in user changes.
     */
    public void addAuthStateListener(final AuthStateListener authStateListener) {
        // Checked first so a null listener never enters the shared set.
        Utilities.nullPointerException(authStateListener, "The authStateListener can't be empty");
        this.mListeners.add(authStateListener);
        // Posted to the executor instead of called inline, so callers need not invoke the listener
        // themselves.
        this.telteriaExecutor.execute(new Runnable() {
            public void run() {
                authStateListener.onAuthStateChanged(TelteriaAuth.this);
            }
        });
    }

    /**
     * Sets the current user and notifies all listeners.
     */
    public void processListenerWithTelteriaUser(TelteriaUser newUser) {
        if (newUser != null) {
            String userUid = String.valueOf(newUser.getUid());
            // A null uid prints as "null".
            Log.d("TelteriaAuth", "Notifying listeners about user ( " + userUid + " ).");
        } else {
            Log.d("TelteriaAuth", "Notifying listeners about a sign-out event.");
        }
        // Set before posting, so listeners read the new user. They read it when the task runs, so
        // two quick changes may both report the later user.
        this.user = newUser;
        this.telteriaExecutor.execute(new Runnable() {
            public void run() {
                Iterator<AuthStateListener> iterator = TelteriaAuth.mListeners.iterator();
                while (iterator.hasNext()) {
                    final AuthStateListener listener = iterator.next();
                    listener.onAuthStateChanged(TelteriaAuth.this);
                }
            }
        });
    }


    /**
     * Removes a previously added listener on the user's authentication state.
     */
    public void removeAuthStateListener(final AuthStateListener authStateListener) {
        Utilities.nullPointerException(authStateListener, "The authStateListener can't be empty");
        // Removing an absent listener does nothing. Notifications already posted may still reach
        // it.
        this.mListeners.remove(authStateListener);
    }


    /**
     * Creates a user account with the given email address and password.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Inputs are validated before delegating; the manager receives this instance's appId.
        Utilities.validationStringEmpty(email);
        Utilities.validationStringEmpty(password);
        return telteriaAuthManager.createUserWithEmailAndPassword(appId, email, password);
    }

    /**
     * Asynchronously creates and becomes an anonymous user.
     */
    public Task<AuthResult> signInAnonymously() {
        return telteriaAuthManager.signInAnonymously(appId);
    }

    /**
     * Tries to sign in a user with the given email address and password.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Utilities.validationStringEmpty(email);
        Utilities.validationStringEmpty(password);
        return telteriaAuthManager.signInWithEmailAndPassword(appId, email, password);
    }

    /**
     * Signs in with the given credential.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential authCredential) {
        Utilities.validationObjectRefrence(authCredential);
        return telteriaAuthManager.signInWithCredential(appId, authCredential);
    }

    /**
     * Tries to sign in a user with a given custom token.
     */
    public Task<AuthResult> signInWithCustomToken(String token) {
        Utilities.validationStringEmpty(token);
        return telteriaAuthManager.signInWithCustomToken(appId, token);
    }

    /**
     * Fetches the providers for the given email address.
     */
    public Task<ProviderQueryResult> fetchProvidersForEmail(String email) {
        Utilities.validationStringEmpty(email);
        return telteriaAuthManager.fetchProvidersForEmail(appId, email);
    }

    /**
     * Sends a password reset email to the given email address.
     */
    public Task<Void> sendPasswordResetEmail(String email) {
        Utilities.validationStringEmpty(email);
        return telteriaAuthManager.sendPasswordResetEmail(appId, email);
    }

    /**
     * Sign out
     */
    public void signOut() {
        // Delegates only; this.user is not cleared here and no listener is called.
        telteriaAuthManager.signOut();
    }

    /**
     * Listener for changes in the sign-in state.
     */
    public interface AuthStateListener {
        void onAuthStateChanged(TelteriaAuth auth);
    }

    /**
     * Last appId given to any getInstance call; null before the first.
     */
    public static String getAppId() {
        return mappId;
    }

    /**
     * Null until getInstance(appId, context) has run.
     */
    public static Context getAndroidContext() {
        return androidContext;
    }

}
