package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): WeChat's answer, its
 * result in errCode. IWXAPI.handleIntent reads errCode from the intent extra EXTRA_ERR_CODE.
 */
public class BaseResp {
    /** Intent extra (int) holding the result handed to the app's WeChat callback activity. */
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    /**
     * The SDK's BaseResp is abstract and also holds errStr and transaction; only errCode is here.
     */
    public int errCode;
}
