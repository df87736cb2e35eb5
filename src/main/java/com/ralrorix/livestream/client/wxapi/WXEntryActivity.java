/*
 * Handles callbacks that the WeChat SDK sends back to this app and also holds a background task
 * for WeChat login. onCreate builds the SDK handle from the app id and passes the launching intent
 * to it with this activity as the handler, so results arrive in onReq and onResp. The global
 * BaseApplication.WX_BACK_TYPE decides what happens: in share mode the activity finishes at once,
 * and onResp shows a toast for the share result. GetTokenAsyncTask trades an OAuth code for a
 * token and then for user info, storing the token in the activity's wxToken field and reporting 1
 * or 0 to a listener.
 */
package com.ralrorix.livestream.client.wxapi;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CommonAPI;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    public static final int SHARE = 1;
    public static final int LOGIN = 2;
    private IWXAPI api;
    private BaseApplication application;
    private WXToken wxToken;
    private Dialog mDialog;
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, BaseApplication.WX_APP_ID);
        // The SDK handle must exist before the intent is handed over, because handleIntent is what
        // dispatches the result to onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
        Log.e("啦啦啦", "11111");
        // In share mode nothing else needs this screen once the intent has been handled, so it
        // closes; any other back type leaves the activity open.
        if (BaseApplication.WX_BACK_TYPE == SHARE) {
            Log.e("啦啦啦", "22222");

            finish();
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only share results are acted on; a LOGIN back type gets no handling here. Error codes
        // other than the three listed show no toast.
        if (BaseApplication.WX_BACK_TYPE == SHARE) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:  //-4
                    CommonAPI.getInstance().showToastMsg(this, getString(R.string.share_faile));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:  //-2
                    CommonAPI.getInstance().showToastMsg(this, getString(R.string.share_cancel));
                    break;
                case BaseResp.ErrCode.ERR_OK:  //0
                    CommonAPI.getInstance().showToastMsg(this, getString(R.string.share_success));
                    break;
            }
        }

    }

    /**
     * Receives 1 when user info came back without an error code, and 0 in every other case, as
     * decided in onPostExecute.
     */
    public interface OnWXUserInfoReturnListener {
        void returnResult(int result);
    }

    @Override
    protected void onDestroy() {
        // A dialog still on screen is cancelled before the activity is torn down so that its
        // window does not outlive the activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
        super.onDestroy();
    }

    /**
     * Two HTTP calls run off the main thread: the first exchanges the code for an access token and
     * openid, and the second uses them to fetch the user profile.
     */
    private class GetTokenAsyncTask extends AsyncTask<String, Void, WXUserInfo> {

        Context mContext;
        private String code;
        private WXUserInfo wxUserInfo;
        private OnWXUserInfoReturnListener onWXUserInfoReturnListener;

        GetTokenAsyncTask(Context mContext, String code) {
            this.mContext = mContext;
            this.code = code;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected WXUserInfo doInBackground(String... strings) {
            // The code comes from the constructor, not from the execute arguments, which this
            // method does not read.
            String wxGetTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token" +
                    "?appid=" + BaseApplication.WX_APP_ID +
                    "&secret=" + BaseApplication.WX_App_Secret +
                    "&code=" + code +
                    "&grant_type=" + "authorization_code";
            String tokenJson = CommonAPI.loadJson(wxGetTokenUrl);
            if (tokenJson != null) {
                // the token response holds the access token, so only its size is logged
                CommonAPI.PrintLog("微信第一次授权tokenJson: " + tokenJson.length());
            }
            Gson gson = new Gson();
            // Gson returns null when tokenJson is null, so a failed first request leaves wxToken
            // null and the second request is skipped; the token is also kept on the outer
            // activity.
            wxToken = gson.fromJson(tokenJson, WXToken.class);
            if (wxToken != null) {
                String wxUnionIDUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + wxToken.getAccess_token() + "&openid=" + wxToken.getOpenid();
                String wxUserInfoJson = CommonAPI.loadJson(wxUnionIDUrl);
                wxUserInfo = gson.fromJson(wxUserInfoJson, WXUserInfo.class);
                if (wxUserInfo != null) {
                    CommonAPI.PrintLog("微信返回的用户信息wxUserInfo: " + wxUserInfo.toString());
                }
            }
            // The result is null if either response is missing, or the value from an earlier run
            // if this instance is executed again.
            return wxUserInfo;
        }

        @Override
        protected void onPostExecute(WXUserInfo wxUserInfo) {
            // The result stays 0 unless the profile parsed and has no errcode, because a WeChat
            // error reply carries errcode. setOnTaskReturnListener must be called before execute,
            // since every branch calls the listener without a null check.
            int result = 0;
            if (wxUserInfo != null) {
                if (wxUserInfo.getErrcode() == null) {
                    CommonAPI.PrintLog("微信返回的用户信息wxUserInfo: " + wxUserInfo.toString());
                    result = 1;
                    onWXUserInfoReturnListener.returnResult(result);
                } else {
                    onWXUserInfoReturnListener.returnResult(result);
                }
            } else {
                onWXUserInfoReturnListener.returnResult(result);
            }
        }

        public void setOnTaskReturnListener(OnWXUserInfoReturnListener onWXUserInfoReturnListener) {
            this.onWXUserInfoReturnListener = onWXUserInfoReturnListener;
        }
    }
}
