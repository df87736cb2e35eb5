/*
 * Wraps the auth service's account endpoints for the signed-in user: reading account info,
 * deleting the account, linking and unlinking providers, updating profile, email and password,
 * reauthenticating and reloading. Each public Task method creates a TaskCompletionSource, passes
 * it to a private overload that sends the request through Httptool, and returns its Task at once.
 * Replies are checked with TelteriaAuthManager.isErrorReply, and every Task is completed through
 * setHandlerPostRunnable on the main looper. Link, reauthenticate and reload read a new idToken
 * from the reply, fetch the account with getAccountInfo, save the session and notify TelteriaAuth
 * listeners. getAccountInfo alone reports through a plain callback instead of a Task.
 */
package com.telteria.wilddogauth.core.wilddoguserinfo;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telteria.wilddogauth.TelteriaAuth;
import com.telteria.wilddogauth.TelteriaBroadCastSender;
import com.telteria.wilddogauth.core.Task;
import com.telteria.wilddogauth.core.TelteriaAuthError;
import com.telteria.wilddogauth.core.callback.TelteriaValueCallback;
import com.telteria.wilddogauth.core.credentialandprovider.AuthCredential;
import com.telteria.wilddogauth.core.credentialandprovider.EmailAuthCredential;
import com.telteria.wilddogauth.core.credentialandprovider.QQAuthCredential;
import com.telteria.wilddogauth.core.credentialandprovider.WeiXinAuthCredential;
import com.telteria.wilddogauth.core.credentialandprovider.WeiXinMPAuthCredential;
import com.telteria.wilddogauth.core.credentialandprovider.WeiboAuthCredential;
import com.telteria.wilddogauth.core.exception.TelteriaAuthException;
import com.telteria.wilddogauth.core.net.Httptool;
import com.telteria.wilddogauth.core.request.UserProfileChangeRequest;
import com.telteria.wilddogauth.core.result.AuthResult;
import com.telteria.wilddogauth.core.result.GetTokenResult;
import com.telteria.wilddogauth.core.result.TaskCompletionSource;
import com.telteria.wilddogauth.model.TelteriaUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.shaded.wilddogauth.json.JSONException;
import org.shaded.wilddogauth.json.JSONObject;

/**
 * 用户信息管理类。
 */

public class TelteriaUserInfoManager {

    /**
     * Bound to the main looper, so every Task in this class is completed on the main thread
     * whichever thread the HTTP callback arrives on. One instance is shared by all methods and
     * created when the class loads.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 通过getToken获取的用户账户信息。
     * @param idToken token。
     * @param appId 应用ID。
     * @param callBacks 回调接口。
     */
    public static void getAccountInfo (final String idToken, String appId, final TelteriaValueCallback<String> callBacks) {
        // appId is placed into the path, e.g. appId "demo" gives .../v2/demo/auth/getAccountInfo;
        // the same pattern builds every URL in this class.
        String url = String.format("https://auth.telteria.com/v2/%s/auth/getAccountInfo", appId);
        Map<String, String> parm = new HashMap<>();
        parm.put("idToken", idToken);
        // The request is made on the caller's thread. callBacks is invoked straight from
        // Httptool's callback, not through the main-looper handler, so it runs on whatever thread
        // Httptool calls back on.
        Httptool.postWithPayload(url, parm, new TelteriaValueCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A response counts as a failure when it has an "error" member (see
                // TelteriaAuthManager.isErrorReply). Only then is it parsed, and it must hold an
                // "error" object with "code" and "message" strings.
                if (TelteriaAuthManager.isErrorReply(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.getJSONObject("error").getString("code");
                        String message = jsonObject.getJSONObject("error").getString("message");
                        // fromStatus turns the server's string status into a TelteriaAuthError,
                        // and its int code is what the caller receives; the server's message is
                        // kept as the description.
                        TelteriaAuthError telteriaAuthError = TelteriaAuthError.fromStatus(code);
                        callBacks.onFailed(telteriaAuthError.getCode(), message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply without a readable error object still fails the call, with -1
                        // as its code.
                        callBacks.onFailed(-1, e.getMessage());
                    }
                } else {
                    // The raw JSON text is passed on unparsed; the callers in this class turn it
                    // into a TelteriaUser with ParseTool.
                    callBacks.onSuccess(s);
                }
            }

            @Override
            public void onFailed(int code, String des) {
                // Transport failures pass the code and description through unchanged, with no
                // mapping through TelteriaAuthError.
                callBacks.onFailed(code, des);
            }
        });

    }


    /**
     * Fails the task with a plain Exception that carries only the message text. Like its two
     * overloads, it defers the change through handler.post, so the TaskCompletionSource is only
     * touched on the main thread.
     */
    private static void setHandlerPostRunnable(final TaskCompletionSource task, final String message){
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.setException(new Exception(message));
            }
        });
    }

    /**
     * Passing an exception here yields a plain Exception with the given exception as its cause, so
     * callers see the server's TelteriaAuthException only through getCause().
     */
    private static void setHandlerPostRunnable(final TaskCompletionSource task, final Exception exception){
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.setException(new Exception(exception));
            }
        });
    }

    /**
     * Success overload. T is inferred from the argument, so callers pass (Void) null: a bare null
     * would also match the String and Exception overloads and the call would not compile as
     * ambiguous. The raw TaskCompletionSource parameter means the compiler does not check the
     * value against the task's declared type.
     */
    private static <T> void setHandlerPostRunnable(final TaskCompletionSource task, final T result){
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.setResult(result);
            }
        });
    }


    /**
     * Returns at once; the Task later completes on the main thread with null, or fails with an
     * Exception whose cause holds the server or transport error.
     */
    public static Task<Void> delete(String appId, String idToken){
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        delete(appId, idToken, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    private static void delete(String appId, String idToken, final TaskCompletionSource<Void> task){
        final String url = String.format("https://auth.telteria.com/v2/%s/auth/deleteAccount", appId);
        final Map<String, String> parm = new HashMap<>();
        parm.put("idToken", idToken);
        // The Httptool call is made from a new thread rather than the caller's, as in every
        // private helper here except link.
        new Thread(){
            @Override
            public void run() {
                super.run();
                Httptool.postWithPayload(url, parm, new TelteriaValueCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        if (TelteriaAuthManager.isErrorReply(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String code = jsonObject.getJSONObject("error").getString("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                // A server-reported failure becomes a TelteriaAuthException with
                                // the server's string code, which the Exception overload then
                                // wraps as the cause.
                                setHandlerPostRunnable(task, new TelteriaAuthException(code, message));
                            } catch (JSONException e) {
                                setHandlerPostRunnable(task, e);
                                e.printStackTrace();
                            }
                        } else {
                            // The result is queued on the main looper, while signOut runs at once
                            // on the callback's thread. signOut is reached only for a reply that
                            // is not an error, so the local session is cleared only after the
                            // server accepted the deletion.
                            setHandlerPostRunnable(task, (Void)null);
                            TelteriaAuthManager.signOut();

                        }
                    }

                    @Override
                    public void onFailed(int code, String des) {
                        // Transport failures carry Httptool's int code as a string, e.g. a code of
                        // 500 becomes "500".
                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                        telteriaAuthException.printStackTrace();
                        setHandlerPostRunnable(task, telteriaAuthException);
                    }
                });

            }
        }.start();
    }

    /**
     * 把一个AuthCredential类型的认证方式和一个已经存在的账户绑定。
     * @param idToken token。
     * @param appId 应用ID。
     * @param credential 认证方式。
     */
    public static Task<AuthResult> link(String appId, String idToken, AuthCredential credential){
        // Same pattern as the other public methods: create the source, start the work, return its
        // Task before any reply arrives.
        TaskCompletionSource<AuthResult> taskCompletionSource = new TaskCompletionSource<>();
        link(appId, idToken, credential, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    private static void link(String appId, String idToken, AuthCredential credential, final TaskCompletionSource task){
        // A raw Map, so the Integer "v" added below can sit beside the String values.
        Map params = new HashMap<>();
        String url ;
        // The switch fills provider-specific fields. A provider string with no case adds none, so
        // only the fields set after the switch are sent, and those include no idToken. A null
        // provider throws NullPointerException, as any switch on a null String does.
        switch (credential.getProvider()){
            case "qq":
                // Each cast relies on getProvider() matching the credential's class; a credential
                // that reports "qq" but is not a QQAuthCredential throws ClassCastException here.
                QQAuthCredential qqAuthCredential = (QQAuthCredential)credential;
                params.put("accessToken", qqAuthCredential.getAccessToken());
                params.put("idToken", idToken);
                break;
            case "weixin":
                WeiXinAuthCredential weiXinAuthCredential = (WeiXinAuthCredential)credential;
                params.put("code", weiXinAuthCredential.getCode());
                params.put("idToken", idToken);
                break;
            case "weibo":
                WeiboAuthCredential weiboAuthCredential = (WeiboAuthCredential)credential;
                params.put("accessToken", weiboAuthCredential.getAccessToken());
                // Weibo's uid is sent under the openId key, the same key WeiXinMP uses for its
                // open id.
                params.put("openId", weiboAuthCredential.getUid());
                params.put("idToken", idToken);
                break;
            case "weixinmp":
                WeiXinMPAuthCredential weiXinMPAuthCredential = (WeiXinMPAuthCredential)credential;
                params.put("accessToken", weiXinMPAuthCredential.getAccessToken());
                params.put("openId", weiXinMPAuthCredential.getOpenId());
                params.put("idToken", idToken);
                break;
            case "password":
                EmailAuthCredential emailAuthCredential = (EmailAuthCredential)credential;
                params.put("idToken", idToken);
                params.put("email", emailAuthCredential.getEmail());
                params.put("password", emailAuthCredential.getPassword());
                break;
        }

        // Password links go to setAccountInfo, which receives email and password together with the
        // account's idToken. Every other provider goes to the credential endpoint with authType
        // "link" and its providerId.
        if ("password".equals(credential.getProvider())) {
            url = String.format("https://auth.telteria.com/v2/%s/auth/setAccountInfo", appId);
        } else {
            url = String.format("https://auth.telteria.com/v2/%s/auth/credential", appId);
            // transport "json" and v 2 are sent on every credential-endpoint request, in both link
            // and reauthenticate.
            params.put("transport", "json");
            params.put("v", 2);
            params.put("providerId", credential.getProvider());
            params.put("authType", "link");
        }
        // Link sends its parameters with a GET request, except for the password provider, whose
        // parameters go in a POST body so the password stays out of the URL.
        TelteriaValueCallback<String> callback = new TelteriaValueCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // An error reply fails the task without fetching the account and without touching
                // the session.
                if (TelteriaAuthManager.isErrorReply(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.getJSONObject("error").getString("code");
                        String message = jsonObject.getJSONObject("error").getString("message");
                        setHandlerPostRunnable(task, new TelteriaAuthException(code, message));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setHandlerPostRunnable(task, e);
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // The reply must contain idToken, or getString throws a JSONException that
                        // the catch below turns into a failed task. From here on the returned
                        // idToken is used, not the one passed in.
                        final String idToken = jsonObject.getString("idToken");
                        // getAccountInfo runs on this callback's thread, and its reply comes back
                        // through a plain callback rather than the handler.
                        getAccountInfo(idToken, appId, new TelteriaValueCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                // getTelteriaUser parses the response again on every call. The user
                                // read on the next line and any later call, including the listener
                                // notification, are therefore separate TelteriaUser objects built
                                // from the same JSON.
                                final AuthResult authResult = new AuthResult() {
                                    @Override
                                    public TelteriaUser getTelteriaUser() {
                                        return ParseTool.parseJsonToTelteriaUserByPassword(idToken, s);
                                    }
                                };
                                // This instance only feeds the session maps built below.
                                TelteriaUser telteriaUser = authResult.getTelteriaUser();
                                Map<String, Object> authStringData = new HashMap<>();
                                authStringData.put("token", idToken);
                                Map<String, Object> userStringData = new HashMap<>();
                                userStringData.put("uid", telteriaUser.getUid());
                                userStringData.put("email", telteriaUser.getEmail());
                                userStringData.put("displayName", telteriaUser.getDisplayName());
                                // photoUrl and providerData are stored as their toString() text,
                                // so getPhotoUrl() must return a non-null value here.
                                userStringData.put("photoUrl", telteriaUser.getPhotoUrl().toString());
                                userStringData.put("providerId", telteriaUser.getProviderId());
                                userStringData.put("providerInfos", telteriaUser.getProviderData().toString());
                                // Order in link: the session is saved, then the result is queued
                                // for the task, then listeners are notified.
                                // processGetTokenAndUserInfoByGet and ByPost notify listeners
                                // before queuing the result.
                                TelteriaAuthManager.saveSession(idToken, authStringData, userStringData);
                                setHandlerPostRunnable(task, authResult);

                                TelteriaAuth.getInstance().processListenerWithTelteriaUser(authResult.getTelteriaUser());
                            }

                            @Override
                            public void onFailed(int code, String des) {
                                TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                                telteriaAuthException.printStackTrace();
                                setHandlerPostRunnable(task, telteriaAuthException);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        setHandlerPostRunnable(task, e);
                    }
                }
            }

            @Override
            public void onFailed(int code, String des) {
                TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                setHandlerPostRunnable(task, telteriaAuthException);
                telteriaAuthException.printStackTrace();

            }
        };
        if ("password".equals(credential.getProvider())) {
            Httptool.postWithPayload(url, params, callback);
        } else {
            Httptool.get(url, params, callback);
        }

    }

    /**
     * 更新用户的displayName和photoUri.
     * @param appId 应用ID。
     * @param idToken token。
     * @param updateProfile 更新数据对象
     */
    public static Task<Void> updateProfile(String appId, String idToken, UserProfileChangeRequest updateProfile) {
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        updateProfile(appId, idToken, updateProfile, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    /**
     * Only fields with content are sent. For example, a displayName of "" with a photo uri set
     * sends photoUrl and idToken only.
     */
    private static void updateProfile(String appId, String idToken, UserProfileChangeRequest updateProfile, final TaskCompletionSource<Void> task){
        String url = String.format("https://auth.telteria.com/v2/%s/auth/setAccountInfo", appId);
        Map params = new HashMap<>();
        if(!TextUtils.isEmpty(updateProfile.getDisplayName())){
            params.put("displayName", updateProfile.getDisplayName());
        }
        // getPhotoUri() is null when no photo uri, or an empty one, was given.
        if(updateProfile.getPhotoUri() != null){
            params.put("photoUrl", updateProfile.getPhotoUri().toString());
        }
        // With nothing to change, the task is completed with null, with no thread and no request.
        // The result still goes through the handler, so this path also completes on the main
        // thread.
        if(TextUtils.isEmpty(updateProfile.getDisplayName()) && updateProfile.getPhotoUri() == null){
            //空数据，直接返回
            setHandlerPostRunnable(task, (Void)null);
            return;
        } else {
            params.put("idToken", idToken);
        }
        // finalUrl is copied for capture by the anonymous Thread; params is captured directly as
        // an effectively final local.
        final String finalUrl = url;
        new Thread(){
            @Override
            public void run() {
                super.run();
                Httptool.postWithPayload(finalUrl, params, new TelteriaValueCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        if (TelteriaAuthManager.isErrorReply(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String code = jsonObject.getJSONObject("error").getString("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                setHandlerPostRunnable(task, new TelteriaAuthException(code, message));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setHandlerPostRunnable(task, e);
                            }
                        } else {
                            // The reply body is not read on success, so neither the session nor
                            // the listeners learn of the new profile here; reload() fetches and
                            // saves the account afresh.
                            setHandlerPostRunnable(task, (Void)null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String des) {
                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                        telteriaAuthException.printStackTrace();
                        setHandlerPostRunnable(task, telteriaAuthException);
                    }
                });
            }
        }.start();
    }

    /**
     * 更新用户的Email。
     * @param appId 应用ID。
     * @param idToken token。
     * @param email value。
     */
    public static Task<Void> updateEmail(String appId, String idToken, String email){
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        updateEmail(appId, idToken, email, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    /**
     * Sends only email and idToken to setAccountInfo. The email is not checked locally, so its
     * validity is left to the server's error reply.
     */
    private static void updateEmail(String appId, String idToken, String email, final TaskCompletionSource<Void> task){
        String url = String.format("https://auth.telteria.com/v2/%s/auth/setAccountInfo", appId);
        Map params = new HashMap<>();
        params.put("email", email);
        params.put("idToken", idToken);
        final String finalUrl = url;
        new Thread(){
            @Override
            public void run() {
                super.run();
                Httptool.postWithPayload(finalUrl, params, new TelteriaValueCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        if (TelteriaAuthManager.isErrorReply(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String code = jsonObject.getJSONObject("error").getString("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                setHandlerPostRunnable(task, new TelteriaAuthException(code, message));
                            } catch (JSONException e) {
                                setHandlerPostRunnable(task, e);
                                e.printStackTrace();
                            }
                        } else {
                            // The new email is not written to the saved session here; reload() is
                            // the method in this class that fetches and stores the account again.
                            setHandlerPostRunnable(task, (Void)null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String des) {
                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                        telteriaAuthException.printStackTrace();
                        setHandlerPostRunnable(task, telteriaAuthException);
                    }
                });
            }
        }.start();
    }

    /**
     * 更新用户的密码。
     * @param appId 应用ID。
     * @param idToken token。
     * @param password value。
     */
    public static Task<Void> updatePassword(String appId, String idToken, String password){
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        updatePassword(appId, idToken, password, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    /**
     * Mirrors updateEmail with a password field in place of email: own thread, POST to
     * setAccountInfo, null on success.
     */
    private static void updatePassword(String appId, String idToken, String password, final TaskCompletionSource<Void> task){
        String url = String.format("https://auth.telteria.com/v2/%s/auth/setAccountInfo", appId);
        Map params = new HashMap<>();
        params.put("password", password);
        params.put("idToken", idToken);
        final String finalUrl = url;
        new Thread(){
            @Override
            public void run() {
                super.run();
                Httptool.postWithPayload(finalUrl, params, new TelteriaValueCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        if (TelteriaAuthManager.isErrorReply(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String code = jsonObject.getJSONObject("error").getString("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                setHandlerPostRunnable(task, new TelteriaAuthException(code, message));
                            } catch (JSONException e) {
                                setHandlerPostRunnable(task, e);
                                e.printStackTrace();
                            }
                        } else {
                            // The success reply is not read, so nothing in it reaches the session.
                            setHandlerPostRunnable(task, (Void)null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String des) {
                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                        telteriaAuthException.printStackTrace();
                        setHandlerPostRunnable(task, telteriaAuthException);
                    }
                });
            }
        }.start();
    }

    /**
     * 根据不同的提供者ID解绑当前用户。
     * @param appId 应用ID。
     * @param idToken token。
     * @param providerId 提供者ID。
     */
    public static Task<AuthResult> unlink(String appId, String idToken, String providerId){
        TaskCompletionSource<AuthResult> taskCompletionSource = new TaskCompletionSource<>();
        unlink(appId, idToken, providerId, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    private static void unlink(String appId, String idToken, String providerId, final TaskCompletionSource<AuthResult> task){
        final String url = String.format("https://auth.telteria.com/v2/%s/auth/setAccountInfo", appId);
        Map params = new HashMap<>();
        List<String> list = new ArrayList<>();
        list.add(providerId);
        // The provider list is sent as its toString() text, e.g. providerId "qq" gives "[qq]";
        // each call removes exactly one provider.
        params.put("deleteProvider", list.toString());
        params.put("idToken", idToken);
        new Thread(){
            @Override
            public void run() {
                super.run();
                Httptool.postWithPayload(url, params, new TelteriaValueCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        if (TelteriaAuthManager.isErrorReply(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String code = jsonObject.getJSONObject("error").getString("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                setHandlerPostRunnable(task, new TelteriaAuthException(code, message));
                            } catch (JSONException e) {
                                setHandlerPostRunnable(task, e);
                                e.printStackTrace();
                            }
                        } else {
                            // Success resolves the AuthResult task with null, and the session and
                            // listeners are not updated here.
                            setHandlerPostRunnable(task, (Void)null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String des) {
                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                        telteriaAuthException.printStackTrace();
                        setHandlerPostRunnable(task, telteriaAuthException);
                    }
                });
            }
        }.start();
    }

    /**
     * 重新登录，重新获取idToken。
     * @param appId 应用ID。
     * @param credential 认证凭证，主要包含用户的认证信息。
     */
    public static Task<Void> reauthenticate(String appId, AuthCredential credential){
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        reauthenticate(appId, credential, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    /**
     * Unlike link, no idToken is sent; the request carries only credential fields, and the idToken
     * in the reply becomes the saved session.
     */
    private static void reauthenticate(String appId, AuthCredential credential, final TaskCompletionSource<Void> task){
        String url;
        Map params = new HashMap<>();
        switch (credential.getProvider()){
            case "qq":
                QQAuthCredential qqAuthCredential = (QQAuthCredential)credential;
                params.put("accessToken", qqAuthCredential.getAccessToken());
                // providerId goes in with each credential here, while link adds it after the
                // switch; the password case sends none.
                params.put("providerId", qqAuthCredential.getProvider());
                break;
            case "weixin":
                WeiXinAuthCredential weiXinAuthCredential = (WeiXinAuthCredential)credential;
                params.put("code", weiXinAuthCredential.getCode());
                params.put("providerId", weiXinAuthCredential.getProvider());
                break;
            case "weixinmp":
                WeiXinMPAuthCredential weiXinMPAuthCredential = (WeiXinMPAuthCredential)credential;
                params.put("accessToken", weiXinMPAuthCredential.getAccessToken());
                params.put("openId", weiXinMPAuthCredential.getOpenId());
                params.put("providerId", weiXinMPAuthCredential.getProvider());
                break;
            case "weibo":
                WeiboAuthCredential weiboAuthCredential = (WeiboAuthCredential)credential;
                params.put("accessToken", weiboAuthCredential.getAccessToken());
                params.put("openId", weiboAuthCredential.getUid());
                params.put("providerId", weiboAuthCredential.getProvider());
                break;
            case "password":
                EmailAuthCredential emailAuthCredential = (EmailAuthCredential)credential;
                params.put("email", emailAuthCredential.getEmail());
                params.put("password", emailAuthCredential.getPassword());
                break;
        }

        // Password reauthentication posts email and password to the oauth endpoint; the other
        // providers use the credential endpoint with authType "login".
        if ("password".equals(credential.getProvider())){
            url = String.format("https://auth.telteria.com/v2/%s/auth/oauth", appId);

        } else {
            url = String.format("https://auth.telteria.com/v2/%s/auth/credential", appId);
            params.put("transport", "json");
            params.put("v", 2);
            params.put("authType", "login");
        }
        // The helper chooses POST for the password case from the presence of a "password" key, so
        // no separate flag is passed.
        processGetTokenAndUserInfoByGet(appId, task, params, url);

    }

    /**
     * The request runs on a new thread, as a GET request, or as a POST when the parameters hold a
     * password, so the password stays out of the URL. A successful response must contain an
     * "idToken" field, which is then used to fetch the account before anything is saved.
     */
    private static void processGetTokenAndUserInfoByGet(final String appId, final TaskCompletionSource<Void> task, Map params, String url){
        final String finalUrl = url;

        new Thread(){
            @Override
            public void run() {
                super.run();
                TelteriaValueCallback<String> callback = new TelteriaValueCallback<String>() {


                    @Override
                    public void onSuccess(String s) {
                        // Same error handling as link: error replies fail the task before any
                        // account fetch or session change.
                        if (TelteriaAuthManager.isErrorReply(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String code = jsonObject.getJSONObject("error").getString("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                setHandlerPostRunnable(task, new TelteriaAuthException(code, message));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setHandlerPostRunnable(task, e);
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                final String idToken = jsonObject.getString("idToken");
                                getAccountInfo(idToken, appId, new TelteriaValueCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        AuthResult authResult = new AuthResult() {
                                            @Override
                                            public TelteriaUser getTelteriaUser() {
                                                return ParseTool.parseJsonToTelteriaUserByPassword(idToken, s);
                                            }
                                        };
                                        // Here one parsed user is both saved to the session and
                                        // handed to listeners, unlike link. The AuthResult given
                                        // to the task still parses afresh on each getTelteriaUser
                                        // call.
                                        TelteriaUser telteriaUser = authResult.getTelteriaUser();
                                        saveAllSessionInfo(idToken, telteriaUser);

                                        TelteriaAuth.getInstance().processListenerWithTelteriaUser(telteriaUser);
                                        // The task is declared TaskCompletionSource<Void>, yet it
                                        // receives this AuthResult, because the generic overload
                                        // takes a raw TaskCompletionSource.
                                        setHandlerPostRunnable(task, authResult);
                                    }

                                    @Override
                                    public void onFailed(int code, String des) {
                                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                                        telteriaAuthException.printStackTrace();
                                        setHandlerPostRunnable(task, telteriaAuthException);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                setHandlerPostRunnable(task, e);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String des) {
                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                        telteriaAuthException.printStackTrace();
                        setHandlerPostRunnable(task, telteriaAuthException);
                    }
                };
                if (params.containsKey("password")) {
                    Httptool.postWithPayload(finalUrl, params, callback);
                } else {
                    Httptool.get(finalUrl, params, callback);
                }
            }
        }.start();
    }

    /**
     * Puts the token in the auth map and a flat copy of the user in the user map, then saves both
     * under idToken. photoUrl and providerData are stored as toString() text, so getPhotoUrl()
     * must not return null.
     */
    private static void saveAllSessionInfo(String idToken, TelteriaUser telteriaUser){
        Map<String, Object> authStringData = new HashMap<>();
        authStringData.put("token", idToken);
        Map<String, Object> userStringData = new HashMap<>();
        userStringData.put("uid", telteriaUser.getUid());
        userStringData.put("email", telteriaUser.getEmail());
        userStringData.put("displayName", telteriaUser.getDisplayName());
        userStringData.put("photoUrl", telteriaUser.getPhotoUrl().toString());
        userStringData.put("providerId", telteriaUser.getProviderId());
        userStringData.put("providerInfos", telteriaUser.getProviderData().toString());
        TelteriaAuthManager.saveSession(idToken, authStringData, userStringData);
    }


    /**
     * 重新获取当前用户（变更邮箱、设置密码、绑定账号、解绑账号之后重新获取当前用户）。
     * @param appId 应用ID。
     * @param idToken token。
     */
    public static Task<Void> reload(String appId, String idToken){
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        reload(appId, idToken, taskCompletionSource);
        return taskCompletionSource.getTask();
    }


    private static void reload(String appId, String idToken, final TaskCompletionSource<Void> taskCompletionSource){
        // reload sends the current idToken, under the key "token", to verifyCustomToken, then
        // treats the idToken in the reply like a fresh sign-in: it fetches the account, saves it
        // and notifies listeners.
        String url = String.format("https://auth.telteria.com/v2/%s/auth/verifyCustomToken", appId);
        Map<String, String> params = new HashMap<>();
        params.put("token", idToken);
        processGetTokenAndUserInfoByPost(appId, taskCompletionSource, url, params);
    }

    /**
     * Always POSTs. Otherwise it follows processGetTokenAndUserInfoByGet, but also sends a sign-in
     * broadcast with the new idToken before listeners are notified.
     */
    private static void processGetTokenAndUserInfoByPost(final String appId, final TaskCompletionSource<Void> task, String url, Map params){
        final String finalUrl = url;
        final Map finalParams = params;

        new Thread(){
            @Override
            public void run() {
                super.run();
                Httptool.postWithPayload(finalUrl, finalParams, new TelteriaValueCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // An error reply fails the task, and the session keeps the token that was
                        // sent.
                        if (TelteriaAuthManager.isErrorReply(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String code = jsonObject.getJSONObject("error").getString("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                setHandlerPostRunnable(task, new TelteriaAuthException(code, message));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setHandlerPostRunnable(task, e);
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                final String idToken = jsonObject.getString("idToken");
                                getAccountInfo(idToken, appId, new TelteriaValueCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        AuthResult authResult = new AuthResult() {
                                            @Override
                                            public TelteriaUser getTelteriaUser() {
                                                return ParseTool.parseJsonToTelteriaUserByPassword(idToken, s);
                                            }
                                        };
                                        TelteriaUser telteriaUser = authResult.getTelteriaUser();
                                        // The session is saved before the broadcast, the listener
                                        // call and the result.
                                        saveAllSessionInfo(idToken, telteriaUser);
                                        TelteriaBroadCastSender.sendSignInSuccessBroadCast(TelteriaAuth.getAndroidContext(),idToken);//在收到种子之后立即发送广播
                                        TelteriaAuth.getInstance().processListenerWithTelteriaUser(telteriaUser);
                                        setHandlerPostRunnable(task, authResult);
                                    }

                                    @Override
                                    public void onFailed(int code, String des) {
                                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                                        telteriaAuthException.printStackTrace();
                                        setHandlerPostRunnable(task, telteriaAuthException);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                setHandlerPostRunnable(task, e);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String des) {
                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                        telteriaAuthException.printStackTrace();
                        setHandlerPostRunnable(task, telteriaAuthException);
                    }
                });
            }
        }.start();
    }

    /**
     * 获取用户的authToken。
     * @param forceRefresh 为true时强制更新
     */
    public static Task<GetTokenResult> getToken(boolean forceRefresh){
        // Delegates to the TelteriaAuthManager singleton; this class adds nothing to the token
        // request.
        return TelteriaAuthManager.getInstance().getToken(forceRefresh);
    }
}
