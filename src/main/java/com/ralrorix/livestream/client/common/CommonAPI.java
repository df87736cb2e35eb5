/*
 * Groups static and instance helpers that share no state apart from the lazily created instance.
 * GlobalInfo decides whether PrintLog writes anything.
 */
package com.ralrorix.livestream.client.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.util.Log;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 常用工具方法: log, version, format checks, toast, vibration and sound.
 */
public class CommonAPI {
    private static final String TAG = CommonAPI.class.getSimpleName();
    private static CommonAPI mCommonAPI;

    public static CommonAPI getInstance() {
        // Created on the first call and reused; the instance has no fields.
        if (mCommonAPI == null) {
            mCommonAPI = new CommonAPI();
        }
        return mCommonAPI;
    }

    public static void PrintLog(String msg) {
        PrintLog(TAG, msg);
    }

    public static void PrintLog(String tag, String msg) {
        // When logging is off, the message is dropped.
        if (GlobalInfo.isPrintfLog()) {
            Log.d(tag, msg);
        }
    }

    /**
     * 0 when the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 手机号: 11 digits starting with 1, e.g. 13800138000.
     */
    public static boolean isMobileNum(String mobiles) {
        // Needs exactly 11 characters, a 1 followed by ten digits, so spaces or a +86 prefix fail.
        return mobiles != null && mobiles.matches("1\\d{10}");
    }

    public static boolean isEmailAddressFormat(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The body of a GET request to url, or null when the request fails.
     */
    public static String loadJson(String url) {
        try {
            // Uses HttpURLConnection's default settings. An HTTP error status makes getInputStream
            // throw, so that case also returns null.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined without their line breaks.
                json.append(line);
            }
            in.close();
            return json.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 so %02x prints two digits; for
                // example, -1 becomes ff and 5 becomes 05.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Returns null when MD5 or UTF-8 is unavailable.
            e.printStackTrace();
            return null;
        }
    }

    public void showToastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Vibrates times short pulses.
     */
    public void clickVibrate(Context context, int times) {
        // The pattern starts with an off time, so each pulse is a 100ms pause then 300ms of
        // vibration; times 2 gives {100, 300, 100, 300}. A negative times throws.
        long[] pattern = new long[times * 2];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = i % 2 == 0 ? 100 : 300;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // -1 plays the pattern once without repeating.
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 播放系统默认通知声音
     */
    public void PlaySound(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone returns null when the sound cannot be loaded.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Makes the status bar translucent and tints it with color; the navigation bar is tinted too
     * when navigationBarTint is true.
     */
    public void setSysStateBarColor(Activity activity, int color, boolean navigationBarTint) {
        // The status bar must be translucent for the tint view to show beneath it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(navigationBarTint);
        tintManager.setStatusBarTintColor(color);
        // The navigation colour is set either way, but it shows only when tinting was enabled
        // above.
        tintManager.setNavigationBarTintColor(color);
    }
}
