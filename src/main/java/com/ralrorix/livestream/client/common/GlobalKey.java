/*
 * Central constants: string keys for stored values and passed data, the saved APK file name,
 * notification ids and activity request codes, so the code that writes a value and the code that
 * reads it use the same name.
 */
package com.ralrorix.livestream.client.common;

public class GlobalKey {

    public static final String USER = "com.yun.key.USER";
    public static final String TOKEN = "com.yun.key.TOKEN";
    public static final String REGISTRATION_ID = "com.yun.key.REGISTRATION_ID";
    public static final int WifiAPConnecting = 1;
    public static final String BlueToothDevice = "com.yun.key.BlueToothDevice";
    public static final String APP_VERSION = "com.yun.key.APP_VERSION";
    public static final String ActivityModel = "com.yun.key.ActivityModel";
    public static final String LOGINTIME = "com.yun.key.LOGINTIME";
    public static final String BALANCE = "com.yun.key.BALANCE";
    public static final String NICKNAME = "com.yun.key.NICKNAME";
    /**
     * File name used when the APK package is saved.
     */
    public static final String SOFTWARE_SAVE_NAME = "livestream.apk";
    /**
     * Notification ids 2 and 1 differ, so the device-state and update notifications can be posted
     * and cleared separately.
     */
    public static final int REFRESH_DEVICE_STATE_NOTIFY_ID = 2;
    public static final int UPDATE_SW_NOTIFY_ID = 1;
    
    
    /**
     * Values 1 to 3 are distinct, so a result handler can tell which started screen is replying;
     * they may overlap the notification ids because those belong to a separate id space.
     */
    public static final int RESULTCODE_CREATE_ACTIVITY = 1;
    public static final int RESULTCODE_PAY_ACTIVITY = 2;
    public static final int RESULTCODE_QR_SCAN = 3;
    /**
     * Keys from here on are plain strings; the writer and the reader must use the same constant,
     * because a mismatched key returns no value.
     */
    public static final String RESULT_IS_CREATE = "isCreate";
    public static final String RESULT_QR_SCAN = "qrResult";
    public static final String KEY_ACTIVITY = "activity_model";
    public static final String KEY_ACTIVITY_TITLE = "activityModelTitle";
    public static final String KEY_ACTIVITY_ID = "activityModelId";
    public static final String KEY_TITLE = "pageTitle";
    public static final String KEY_FRAGMENT_NUMBER = "fragmentNumber";
    public static final String KEY_WIFI_DATA = "wifiData";
    public static final String KEY_DEVICE_GUID = "deviceGuid";
    public static final String KEY_TRAFFIC_ARRAY = "trafficType";
    public static final String KEY_USER_BALANCE = "userBalance";
    public static final String KEY_TRAFFIC = "traffic";
    public static final String KEY_ONLINE_NUM = "online_num";
    public static final String KEY_URL = "webUrl";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_PAGE_RIGHT = "pageRight";
    public static final String KEY_WIFI_STATU = "wifi_statu";
    public static final String KEY_TRAFFIC_TYPE = "traffic_type";
    public static final String KEY_BACK_TO = "backTo";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PAY_TYPE = "pay_type";
}
