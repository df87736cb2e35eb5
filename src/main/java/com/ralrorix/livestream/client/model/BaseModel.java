/*
 * Opens the private shared-preferences file once and keeps it in a static field that every
 * subclass reads and writes.
 */
package com.ralrorix.livestream.client.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrorix.livestream.client.BaseApplication;

public class BaseModel {
    protected static final String USER_PREFS="com.yun.prefs.USER_PREFS";
    protected static SharedPreferences mPrefs;

    public BaseModel(){
        // The file is opened lazily, so the first model must be built after BaseApplication.get()
        // can return the application. Every later construction reuses the same instance.
        if(mPrefs==null){
            mPrefs = BaseApplication.get().getApplicationContext().getSharedPreferences(USER_PREFS,Context.MODE_PRIVATE);
        }
    }
}
