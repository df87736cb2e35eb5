package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), and for the WeChat app
 * on the phone. WeChat reports itself installed, with the API version that allows timeline shares.
 * sendReq takes a share request as the app does (it logs the scene, title and link under the tag
 * "WeChat") and answers it by starting the program's .wxapi.WXEntryActivity with the response,
 * errCode 0, in BaseResp.EXTRA_ERR_CODE; handleIntent hands the handler that result.
 */
public class WXAPIFactory {

    /** The API version this WeChat supports: the first that shares to the timeline. */
    private static final int SUPPORTED_API = 0x21020001;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true, where the SDK checks that WeChat is actually installed.
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORTED_API;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendMessageToWX.Req)) {
                    return false;
                }
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                String link = share.message.mediaObject instanceof WXWebpageObject
                        ? ((WXWebpageObject) share.message.mediaObject).webpageUrl : null;
                Log.i("WeChat", "share scene=" + share.scene + " title=" + share.message.title + " url=" + link);
                // WeChat is never opened, as the SDK would do; the app's own entry activity gets
                // an immediate success instead.
                Intent response = new Intent()
                        .setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                context.startActivity(response);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
