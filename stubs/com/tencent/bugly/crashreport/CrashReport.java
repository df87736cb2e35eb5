package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the Bugly SDK's CrashReport (com.tencent.bugly.crashreport): accepts the setup and
 * reports nothing anywhere.
 */
public class CrashReport {
    /**
     * Does nothing here, unlike Bugly, which starts catching and uploading crashes.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
