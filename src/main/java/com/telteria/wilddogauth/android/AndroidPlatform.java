/*
 * Gives the library its Android hooks: a new event target, logger or credential store on each
 * factory call, a user agent built from the SDK level, a fixed version string, and a fresh thread
 * per background task. None of these methods use the shared context argument.
 */
package com.telteria.wilddogauth.android;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.telteria.wilddogauth.cache.CredentialStore;
import com.telteria.wilddogauth.common.EventTarget;
import com.telteria.wilddogauth.common.Logger;
import com.telteria.wilddogauth.common.Platform;

import java.util.List;

public class AndroidPlatform implements Platform {
    private final android.content.Context applicationContext;

    public AndroidPlatform(android.content.Context context) {
        // Only the application context is kept, so credential stores built later don't hold on to
        // the caller's own component context.
        applicationContext = context.getApplicationContext();
    }

    @Override
    public EventTarget newEventTarget(com.telteria.wilddogauth.common.Context ctx) {
        return new AndroidEventTarget();
    }

    @Override
    public Logger newLogger(com.telteria.wilddogauth.common.Context ctx, Logger.Level component, List logLevels) {
        return new AndroidLogger(component, logLevels);
    }

    @Override
    public String getUserAgent(com.telteria.wilddogauth.common.Context ctx) {
        // SDK level 30, for example, yields "30/Android".
        return Build.VERSION.SDK_INT + "/Android";
    }

    @Override
    public void runBackgroundTask(com.telteria.wilddogauth.common.Context ctx, final Runnable r) {
        new Thread() {
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    // A failing task is logged and then rethrown wrapped, so it ends this thread
                    // as an uncaught exception.
                    Log.e("Telteria", "An unexpected error occurred. Please contact support@vendor.example. Details: " + t.getMessage());
                    throw new RuntimeException(t);
                }
            }
        }.start();
    }

    @Override
    public String getPlatformVersion() {
        return "android-2.0.0";
    }

    @Override
    public CredentialStore newCredentialStore(com.telteria.wilddogauth.common.Context ctx) {
        return new AndroidCredentialStore(this.applicationContext);
    }
}
