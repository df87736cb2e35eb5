/*
 * Exposes each server endpoint as one method on a lazily created singleton. Every method packs its
 * arguments into a fresh RequestParams under the field names the server expects and hands them to
 * ApiBase's static get, post or getToken. Those methods resolve the full URL, attach cookies and
 * adapt the caller's ApiResponseHandler. All calls are asynchronous: the returned RequestHandle
 * refers to the request in flight, and results arrive only through the handler's callbacks.
 */
package com.ralrorix.net;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.ralrorix.net.handler.ApiResponseHandler;

public class Api extends ApiBase {
    /**
     * Single shared instance; it stays null until the first get() call creates it.
     */
    private static Api _api = null;

    private Api() {
    }

    /**
     * Synchronized so that threads racing on the first call cannot each build a separate instance;
     * every later call returns the same object.
     */
    public synchronized static Api get() {
        if (_api == null) {
            _api = new Api();
        }
        return _api;
    }

    /**
     * Sent as a POST, like the other calls that carry a password (registration and reset). The
     * name goes under the key login, whereas register uses username.
     */
    public RequestHandle login(String name, String password, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("login", name);
        params.add("password", password);
        return super.post("user/login", params, handler);
    }

    public RequestHandle listActivities(int page, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The page number becomes text by string concatenation, so page 3 is sent as "3".
        params.add("page", "" + page);
        return super.get("activity/list", params, handler);
    }

    public RequestHandle getLivestream(String activityId, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("activityId", activityId);
        return super.get("livestream/get", params, handler);
    }

    /**
     * Takes no arguments, so an empty RequestParams is sent; getServerVersion below works the same
     * way against its own path.
     */
    public RequestHandle getClientVersion(ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        return super.get("update/client", params, handler);
    }

    public RequestHandle getServerVersion(ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        return super.get("update/server", params, handler);
    }

    public RequestHandle stopLive(String liveStreamId, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("id", liveStreamId);
        return super.get("livestream/end", params, handler);
    }

    /**
     * Both startLive and stopLive send the stream id under the key id; only the path differs.
     */
    public RequestHandle startLive(String liveStreamId, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("id", liveStreamId);
        return super.get("livestream/start", params, handler);
    }

    public RequestHandle getActivityInfo(String activityId, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("id", activityId);
        return super.get("activity/get", params, handler);
    }

    public RequestHandle activityCreate(String title, String startTime, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("title", title);
        params.add("startTime", startTime);
        return super.post("activity/create", params, handler);
    }

    public RequestHandle getTrafficType(ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        return super.get("pay/get-price-with-balance", params, handler);
    }

    public RequestHandle pay(String activityId, String type, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("id", activityId);
        params.add("type", type);
        // Sent as a GET, so the activity id and type travel in the query string.
        return super.get("pay", params, handler);
    }

    public RequestHandle uploadImage(String id, String imageName, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("id", id);
        params.add("imageName", imageName);
        return super.get("activity/upload-image", params, handler);
    }

    /**
     * sms and resetSms both send the phone under the key number and differ only in path; checkCode
     * then sends that number together with the received code.
     */
    public RequestHandle sms(String phone, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("number", phone);
        return super.get("user/sms", params, handler);
    }

    public RequestHandle resetSms(String phone, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("number", phone);
        return super.get("user/reset-sms", params, handler);
    }

    public RequestHandle checkCode(String phone, String code, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("number", phone);
        params.add("code", code);
        return super.get("user/check-code", params, handler);
    }

    public RequestHandle checkPhoneNum(String phone, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("number", phone);
        return super.get("user/check-num", params, handler);
    }

    public RequestHandle checkPhoneNumAlready(String phone, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("number", phone);
        return super.get("user/check-num-already", params, handler);
    }

    /**
     * The only call routed through getToken, so its URL is built on the token base rather than the
     * api base, and the api.base property does not apply.
     */
    public RequestHandle getQiNiuImageToken(ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        return super.getToken("token/image", params, handler);
    }

    public RequestHandle resetPassword(String phone, String password, String code, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("number", phone);
        params.add("password", password);
        params.add("code", code);
        return super.post("user/reset-password", params, handler);
    }

    /**
     * Field names differ from the Java parameter names: name is sent as username and phone as
     * number.
     */
    public RequestHandle register(String name, String password, String email, String phone, String qq, ApiResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.add("username", name);
        params.add("password", password);
        params.add("email", email);
        params.add("number", phone);
        params.add("qq", qq);
        return super.post("user/registration", params, handler);
    }

}
