/*
 * Keeps app-wide state: a lazily created shared instance holding a context, the currently selected
 * ActivityModel, logging flags and web page addresses. getInstance(context) must run first,
 * because the no-argument getInstance returns null until then; clearData resets both the instance
 * and the model.
 */
package com.ralrorix.livestream.client.common;

import android.content.Context;

import com.ralrorix.model.ActivityModel;

public class GlobalInfo {
    
    static final boolean PRINTF_LOG = true;
    static final boolean TESTMODE = true;   

    public static String cacheDirName = "livestream";
    
    private Context mContext;

    private static GlobalInfo mGlobalInfo = null;

    private GlobalInfo(Context context) {
        mContext = context;

    }

    public static GlobalInfo getInstance() {
        return mGlobalInfo;
    }

    /**
     * Only the first context is stored; later calls return the existing instance and ignore their
     * argument.
     */
    public static GlobalInfo getInstance(Context context) {
        if (mGlobalInfo == null) {
            mGlobalInfo = new GlobalInfo(context);
        }
        return mGlobalInfo;
    }

    public ActivityModel getCurrentActivity() {
        if (activityModel == null) {
            return null;
        } else {
            return activityModel;
        }
    }

    /**
     * Writes a static field, so the model is shared no matter which instance sets it, and it stays
     * set until clearData.
     */
    public void setCurrentModel(ActivityModel activityModel) {
        GlobalInfo.activityModel = activityModel;
    }
    
    public static  boolean isPrintfLog(){
        return PRINTF_LOG;
    }


    public static void clearData(){
        mGlobalInfo = null;
        activityModel = null;
    }

    private static ActivityModel activityModel = null;

    public static String URL_RECOVERY = "http://vendor.example/api/default/trouble";
    public static String URL_ABOUT = "http://vendor.example/api/default/about";
    public static String URL_FEED_BACK = "http://vendor.example/api/default/feedback";
    public static String URL_INTRODUCE = "http://vendor.example/api/default/introduce";
    
}
