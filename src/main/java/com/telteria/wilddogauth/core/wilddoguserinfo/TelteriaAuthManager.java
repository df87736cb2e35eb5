/*
 * Runs the sign-up, sign-in, password-reset, provider-lookup and sign-out flows against a remote
 * auth service, and keeps the signed-in user and its stored session. Each public method that
 * returns a Task creates a TaskCompletionSource and fills a parameter map, and the HTTP call then
 * runs on a new thread. A sign-in reply yields an idToken, which is used to fetch account data.
 * That result sets the shared telteriaUser, is written to the CredentialStore, is broadcast and is
 * passed to TelteriaAuth listeners. Every task is completed through a Handler on the main looper,
 * and getInstance must run first because only its constructor sets context, store and logger.
 */
package com.telteria.wilddogauth.core.wilddoguserinfo;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bellanor.wilddogauth.fasterxml.jackson.core.JsonProcessingException;
import com.telteria.wilddogauth.TelteriaAuth;
import com.telteria.wilddogauth.TelteriaBroadCastSender;
import com.telteria.wilddogauth.cache.CredentialStore;
import com.telteria.wilddogauth.common.Context;
import com.telteria.wilddogauth.common.JsonHelpers;
import com.telteria.wilddogauth.common.LogWrapper;
import com.telteria.wilddogauth.core.Task;
import com.telteria.wilddogauth.core.Utilities;
import com.telteria.wilddogauth.core.callback.TelteriaValueCallback;
import com.telteria.wilddogauth.core.credentialandprovider.AuthCredential;
import com.telteria.wilddogauth.core.credentialandprovider.EmailAuthCredential;
import com.telteria.wilddogauth.core.credentialandprovider.QQAuthCredential;
import com.telteria.wilddogauth.core.credentialandprovider.WeiXinAuthCredential;
import com.telteria.wilddogauth.core.credentialandprovider.WeiXinMPAuthCredential;
import com.telteria.wilddogauth.core.credentialandprovider.WeiboAuthCredential;
import com.telteria.wilddogauth.core.exception.TelteriaAuthException;
import com.telteria.wilddogauth.core.net.Httptool;
import com.telteria.wilddogauth.core.result.AuthResult;
import com.telteria.wilddogauth.core.result.GetTokenResult;
import com.telteria.wilddogauth.core.result.ProviderQueryResult;
import com.telteria.wilddogauth.core.result.TaskCompletionSource;
import com.telteria.wilddogauth.model.TelteriaUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.shaded.wilddogauth.json.JSONArray;
import org.shaded.wilddogauth.json.JSONException;
import org.shaded.wilddogauth.json.JSONObject;

/**
 * @Package: com.telteria.wilddogauth.core.wilddoguserinfo
 * @Description: SDK核心的管理类
 */

public class TelteriaAuthManager {

    /**
     * Created lazily by getInstance; nothing else in this class reads it, since all the flows are
     * static methods.
     */
    private static TelteriaAuthManager telteriaAuthManager;
    /**
     * Bound to the main looper, so every task result and failure posted through
     * setHandlerPostRunnable reaches the task on the Android main thread, whichever worker thread
     * finished the request.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by all static methods and assigned only in the constructor; saveSession,
     * clearSession, resumeSession and getToken dereference it, so it must be set before any of
     * them runs.
     */
    private static Context context;
    /**
     * Holds the session JSON under the pair of app id and the context's session persistence key;
     * saveSession writes it, clearSession removes it, and resumeSession and getToken read it.
     */
    private static CredentialStore store;
    private static LogWrapper logger;
    /**
     * The current signed-in user. It is set after a sign-in and its account fetch both succeed,
     * read by saveAllSessionInfo, and reset to null by signOut.
     */
    private static TelteriaUser telteriaUser = null;

    private TelteriaAuthManager() {
        // Setup runs only while context is still null. The store and logger are taken from the
        // context after freeze has been called on it.
        if (context == null) {
            //创建默认的Context
            context = new Context();
            context.freeze();
            store = context.getCredentialStore();
            logger = context.getLogger("TelteriaAuthManager");
        }
    }

    /**
     * Creates the instance on the first call and returns that same instance on later calls. The
     * first call is what initialises context, store and logger for the static methods.
     */
    public static TelteriaAuthManager getInstance() {
        if (telteriaAuthManager == null) {
            telteriaAuthManager = new TelteriaAuthManager();
        }
        return telteriaAuthManager;
    }

    /**
     * 邮箱注册 public method
     */
    public static Task<AuthResult> createUserWithEmailAndPassword(String appId, String email, String password) {
        // The task is returned at once. The request runs on a worker thread and completes the task
        // later through the main-thread handler.
        TaskCompletionSource<AuthResult> taskCompletionSource = new TaskCompletionSource<>();
        createUserWithEmailAndPassword(appId, email, password, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    /**
     * 邮箱注册 private method
     */
    private static void createUserWithEmailAndPassword(
            String appId,
            String email,
            String password,
            final TaskCompletionSource<AuthResult> task) {
        // appId is inserted with String.format and %s, so a null appId appears as the text null
        // inside the path instead of throwing.
        String path = String.format("https://auth.telteria.com/v2/%s/auth/signupNewUser", appId);
        // Raw map that is sent as the POST payload; email and password go in as given, with no
        // checks for null or empty values.
        Map params = new HashMap();
        params.put("email", email);
        params.put("password", password);
        //获取token和用户信息
        processGetTokenAndUserInfoByPost(appId, task, path, params);
    }

    /**
     * 处理获取token和用户信息时的post请求
     */
    private static void processGetTokenAndUserInfoByPost(final String appId,
                                                         final TaskCompletionSource<AuthResult> task,
                                                         final String path,
                                                         final Map params) {
        // A new thread per call keeps the network request off the calling thread. Nothing joins
        // it, so this method returns before the request has started.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Httptool's callback either delivers a body string to onSuccess or a numeric code
                // and description to onFailed. A delivered body may still describe an error, which
                // is why onSuccess checks it first.
                Httptool.postWithPayload(path, params, new TelteriaValueCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // A response body with an "error" member (see isErrorReply) is treated as
                        // a failure. It must then parse as {"error":{"code":...,"message":...}}.
                        // Otherwise the JSONException itself fails the task.
                        if (isErrorReply(s)) {//出现异常
                            //解析数据,抛出异常
                            JSONObject jsonObject = null;
                            try {
                                // Example: {"error":{"code":"bad_pw","message":"wrong"}} gives
                                // code bad_pw and message wrong. If either key or the error object
                                // is missing, getString or getJSONObject throws, which lands in
                                // the catch below.
                                jsonObject = new JSONObject(s);
                                String code = jsonObject.getJSONObject("error").getString("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                // This resolves to the Exception overload. The task therefore
                                // fails with a plain Exception whose cause is this
                                // TelteriaAuthException, and callers must read getCause() for the
                                // code and message.
                                setHandlerPostRunnable(task, new TelteriaAuthException(code, message));
                            } catch (JSONException e) {
                                // A malformed error body fails the task with the JSONException as
                                // the cause of a plain Exception.
                                e.printStackTrace();
                                setHandlerPostRunnable(task, e);
                            }
                        } else {//未出现异常,获取的token和用户信息是要保存的
                            final JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(s);
                                // getString throws when idToken is absent, and the outer catch
                                // turns that into a failed task. The token is final so that the
                                // AuthResult built later can capture it.
                                final String token = jsonObject.getString("idToken");

                                // A second request fetches the account data for the token. The
                                // task only gets a result after this fetch succeeds, so a token
                                // alone never resolves it.
                                TelteriaUserInfoManager.getAccountInfo(token, appId, new TelteriaValueCallback<String>() {
                                    // On account success the steps run in a fixed order.
                                    // telteriaUser is assigned first because saveAllSessionInfo
                                    // reads its fields. The session is then stored, the sign-in
                                    // broadcast sent and listeners notified, and only after that
                                    // is the result posted to the task.
                                    @Override
                                    public void onSuccess(String s) {
                                        //得到AuthResult对象
                                        AuthResult authResult = new AuthResult() {
                                            @Override
                                            public TelteriaUser getTelteriaUser() {
                                                // This parses the token and account JSON again on
                                                // every call to getTelteriaUser.
                                                return ParseTool.parseJsonToTelteriaUserByPassword(token, s);
                                            }
                                        };
                                        //保存wilddogUser对象
                                        telteriaUser = authResult.getTelteriaUser();
                                        //保存会话信息
                                        saveAllSessionInfo(token);
                                        //发送广播
                                        TelteriaBroadCastSender.sendSignInSuccessBroadCast(TelteriaAuth.getAndroidContext(), token);
                                        TelteriaAuth.getInstance().processListenerWithTelteriaUser(telteriaUser);
                                        // AuthResult is neither a String nor an Exception, so the
                                        // generic overload is chosen and this sets the task's
                                        // result.
                                        setHandlerPostRunnable(task, authResult);
                                    }

                                    @Override
                                    public void onFailed(int code, String des) {
                                        // The numeric code becomes a string; for example, code 401
                                        // gives code "401". telteriaUser and the stored session
                                        // are left as they were.
                                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                                        telteriaAuthException.printStackTrace();
                                        setHandlerPostRunnable(task, telteriaAuthException);
                                    }
                                });

                            } catch (Exception e) {
                                // Any exception thrown while handling the first reply, including a
                                // missing idToken, fails the task wrapped in a plain Exception,
                                // and no session is saved.
                                e.printStackTrace();
                                setHandlerPostRunnable(task, e);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String des) {
                        // Failures reported by Httptool also reach the caller as the cause of a
                        // plain Exception, carrying the code as a string and the description as
                        // the message.
                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                        setHandlerPostRunnable(task, telteriaAuthException);
                    }
                });
            }
        }.start();
    }


    /**
     * True when the reply is a JSON object with an "error" member. A successful reply may hold the
     * word inside its user data, e.g. in an email address. A reply that is not JSON falls back to
     * looking for the word in its text.
     */
    static boolean isErrorReply(String s) {
        // Example: a reply whose user data holds the word error as a display name parses as JSON
        // and has no error key, so the result is false. The plain text body "Internal error" is
        // not JSON but contains the word, so the result is true, and the caller's reparse then
        // fails the task with a JSONException.
        try {
            return new JSONObject(s).has("error");
        } catch (JSONException e) {
            return s.contains("error");
        }
    }

    /**
     * 给Handler发送Runnable
     *
     * @param task
     * @param message
     */
    private static void setHandlerPostRunnable(final TaskCompletionSource task, final String message) {
        // The message becomes a new Exception. With a String argument, this overload is picked
        // over the generic one because String is the more specific type, so such calls fail the
        // task and do not set a String result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.setException(new Exception(message));
            }
        });
    }

    /**
     * 给Handler发送Runnable
     *
     * @param task
     * @param exception
     */
    private static void setHandlerPostRunnable(final TaskCompletionSource task, final Exception exception) {
        // The passed exception becomes the cause. By the Throwable(Throwable) constructor, the
        // wrapper's message is the cause's toString, so the code and message of a
        // TelteriaAuthException can also be read from that text.
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.setException(new Exception(exception));
            }
        });
    }

    /**
     * 给Handler发送Runnable
     *
     * @param task
     * @param result
     */
    private static <T> void setHandlerPostRunnable(final TaskCompletionSource task, final T result) {
        // The task is a raw TaskCompletionSource, so the compiler does not check T against the
        // task's result type. Callers must pass a value that matches, such as an AuthResult for an
        // AuthResult task or null for a Void task.
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.setResult(result);
            }
        });
    }

    /**
     * 通过匿名方式登录应用 public method
     */
    public static Task<AuthResult> signInAnonymously(String appId) {
        TaskCompletionSource<AuthResult> taskCompletionSource = new TaskCompletionSource<>();
        signInAnonymously(appId, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    /**
     * 通过匿名方式登录应用 private method
     */
    private static void signInAnonymously(String appId, final TaskCompletionSource<AuthResult> taskCompletionSource) {
        // Posts to the same path format as email sign-up, but with an empty map, so the payload
        // carries no email or password.
        String path = String.format("https://auth.telteria.com/v2/%s/auth/signupNewUser", appId);
        Map params = new HashMap();
        //获取token和用户信息
        processGetTokenAndUserInfoByPost(appId, taskCompletionSource, path, params);
    }

    /**
     * 邮箱登录 public method
     */
    public static Task<AuthResult> signInWithEmailAndPassword(String appId, String email, String password) {
        TaskCompletionSource<AuthResult> taskCompletionSource = new TaskCompletionSource<>();
        signInWithEmailAndPassword(appId, email, password, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    /**
     * 邮箱登录 private method
     */
    private static void signInWithEmailAndPassword(String appId,
                                                   String email,
                                                   String password,
                                                   final TaskCompletionSource<AuthResult> taskCompletionSource) {
        // Only the endpoint differs from email sign-up. The reply goes through the same idToken,
        // account fetch and session steps.
        String path = String.format("https://auth.telteria.com/v2/%s/auth/verifyPassword", appId);
        Map params = new HashMap();
        params.put("email", email);
        params.put("password", password);
        //获取token和用户信息
        processGetTokenAndUserInfoByPost(appId, taskCompletionSource, path, params);
    }

    /**
     * 通过AuthCredential获取WilddogUser对象 public method
     */
    public static Task<AuthResult> signInWithCredential(String appId, AuthCredential authCredential) {
        TaskCompletionSource<AuthResult> taskCompletionSource = new TaskCompletionSource<>();
        signInWithCredential(appId, authCredential, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    /**
     * 通过AuthCredential获取WilddogUser对象 private method
     */
    private static void signInWithCredential(
            String appId,
            AuthCredential authCredential,
            final TaskCompletionSource<AuthResult> task) {
        Map params = new HashMap();
        // A switch on a String throws NullPointerException if getProvider returns null. Each case
        // casts to the class for its provider string, so a credential whose string does not match
        // its class throws ClassCastException on the caller's thread before any task exists for
        // the caller.
        switch (authCredential.getProvider()) {
            case "qq"://qq获取用户信息的方法
                QQAuthCredential qqAuthCredential = (QQAuthCredential) authCredential;
                params.put("accessToken", qqAuthCredential.getAccessToken());
                params.put("providerId", qqAuthCredential.getProvider());
                break;
            case "weixin"://微信获取用户信息的方法
                WeiXinAuthCredential weiXinAuthCredential = (WeiXinAuthCredential) authCredential;
                params.put("code", weiXinAuthCredential.getCode());
                params.put("providerId", weiXinAuthCredential.getProvider());
                break;
            case "weixinmp"://微信小程序获取用户信息的方法
                WeiXinMPAuthCredential weiXinMPAuthCredential = (WeiXinMPAuthCredential) authCredential;
                params.put("accessToken", weiXinMPAuthCredential.getAccessToken());
                params.put("openId", weiXinMPAuthCredential.getOpenId());
                params.put("providerId", weiXinMPAuthCredential.getProvider());
                break;
            case "weibo"://新浪微博获取用户信息的方法
                WeiboAuthCredential weiboAuthCredential = (WeiboAuthCredential) authCredential;
                params.put("accessToken", weiboAuthCredential.getAccessToken());
                // The uid of the weibo credential is sent under the openId key, the same key the
                // weixinmp case uses.
                params.put("openId", weiboAuthCredential.getUid());
                params.put("providerId", weiboAuthCredential.getProvider());
                break;
            case "password"://邮箱登录方式
                EmailAuthCredential emailAuthCredential = (EmailAuthCredential) authCredential;
                params.put("email", emailAuthCredential.getEmail());
                params.put("password", emailAuthCredential.getPassword());
                break;
        }
        // A provider string that matches no case leaves params empty. It still takes the
        // non-password branch below, so it is sent by GET with only transport, v and authType.
        String path;
        // Password credentials go to /auth/oauth without the transport, v and authType fields,
        // sent with POST so the password stays out of the URL. Every other provider goes to
        // /auth/credential with them, sent with GET.
        if ("password".equals(authCredential.getProvider())) {
            path = String.format("https://auth.telteria.com/v2/%s/auth/oauth", appId);
        } else {
            path = String.format("https://auth.telteria.com/v2/%s/auth/credential", appId);

            params.put("transport", "json");//transport参数，其值统一为：json
            // v is stored as the Integer 2, not the string "2"; how it is written into the request
            // is left to Httptool.get.
            params.put("v", 2);//v参数，其值统一为：2
            params.put("authType", "login");
        }
        if ("password".equals(authCredential.getProvider())) {
            processGetTokenAndUserInfoByPost(appId, task, path, params);
        } else {
            //get方式获取token和用户信息
            processGetTokenAndUserInfoByGet(appId, task, params, path);
        }
    }


    /**
     * 处理获取token和用户信息时的get请求
     */
    private static void processGetTokenAndUserInfoByGet(final String appId,
                                                        final TaskCompletionSource<AuthResult> task,
                                                        final Map params,
                                                        final String path) {
        // Follows processGetTokenAndUserInfoByPost step for step, except that the request uses
        // Httptool.get. Its parameters come as params and then path, the reverse of the POST
        // helper, but a swapped call would not compile because the two types differ.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Httptool.get(path, params, new TelteriaValueCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // This uses the same rule as the POST path. Any body with an "error"
                        // member goes through error parsing.
                        if (isErrorReply(s)) {//出现异常
                            //解析数据,抛出异常
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(s);
                                String code = jsonObject.getJSONObject("error").getString("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                setHandlerPostRunnable(task, new TelteriaAuthException(code, message));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setHandlerPostRunnable(task, e);
                            }
                        } else {//未出现异常,获取的token和用户信息是要保存的
                            final JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(s);
                                // As on the POST path, a reply without idToken throws here, and
                                // the catch below fails the task.
                                final String token = jsonObject.getString("idToken");

                                // The account fetch and the ordered steps after it are the same as
                                // on the POST path, so a provider sign-in also replaces
                                // telteriaUser and the stored session.
                                TelteriaUserInfoManager.getAccountInfo(token, appId, new TelteriaValueCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        //得到AuthResult对象
                                        AuthResult authResult = new AuthResult() {
                                            @Override
                                            public TelteriaUser getTelteriaUser() {
                                                return ParseTool.parseJsonToTelteriaUserByPassword(token, s);
                                            }
                                        };
                                        //保存wilddogUser对象
                                        telteriaUser = authResult.getTelteriaUser();
                                        //保存会话信息
                                        saveAllSessionInfo(token);
                                        //发送广播
                                        TelteriaBroadCastSender.sendSignInSuccessBroadCast(TelteriaAuth.getAndroidContext(), token);
                                        TelteriaAuth.getInstance().processListenerWithTelteriaUser(telteriaUser);
                                        setHandlerPostRunnable(task, authResult);
                                    }

                                    @Override
                                    public void onFailed(int code, String des) {
                                        // An account fetch failure leaves telteriaUser and the
                                        // stored session untouched.
                                        setHandlerPostRunnable(task, new TelteriaAuthException(String.valueOf(code), des));
                                    }
                                });

                            } catch (Exception e) {
                                // Any parse failure is wrapped once more by the Exception
                                // overload, so the caller sees it as a cause.
                                e.printStackTrace();
                                setHandlerPostRunnable(task, e);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String des) {
                        TelteriaAuthException telteriaAuthException = new TelteriaAuthException(String.valueOf(code), des);
                        setHandlerPostRunnable(task, telteriaAuthException);
                    }
                });
            }
        }.start();
    }

    /**
     * 保存会话信息
     *
     * @param token
     */
    private static void saveAllSessionInfo(final String token) {
        // authData holds only the token. saveSession stores the token a second time at the top
        // level; resumeSession checks that authData is present and reads the top-level token.
        Map<String, Object> authData = new HashMap<>();
        authData.put("token", token);

        Map<String, Object> userData = new HashMap<>();
        userData.put("uid", telteriaUser.getUid());
        userData.put("email", telteriaUser.getEmail());
        userData.put("displayName", telteriaUser.getDisplayName());
        // getPhotoUrl and getProviderData are both converted with toString, so the user must have
        // non-null values for them when this runs.
        userData.put("photoUrl", telteriaUser.getPhotoUrl().toString());
        userData.put("providerId", telteriaUser.getProviderId());
        // The provider data is kept as its toString text, not as a structured list, so reading it
        // back gives a string.
        userData.put("providerInfos", telteriaUser.getProviderData().toString());

        // The boolean from saveSession is ignored. A RuntimeException from serialization
        // propagates into the account callback that called this method.
        saveSession(token, authData, userData);
    }


    /**
     * 发送更改密码通知邮件 public method
     */
    public static Task<Void> sendPasswordResetEmail(String appId, String email) {
        // Same pattern as the sign-in methods, but the task carries no value: success resolves it
        // with null.
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        sendPasswordResetEmail(appId, email, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    /**
     * 发送更改密码通知邮件 private method
     */
    private static void sendPasswordResetEmail(String appId, String email, final TaskCompletionSource<Void> taskCompletionSource) {
        String path = String.format("https://auth.telteria.com/v2/%s/auth/getOobConfirmationCode", appId);
        Map params = new HashMap();
        params.put("email", email);
        params.put("requestType", "RESET_PASSWORD");
        // The request goes through the Void helper, so no token is read and no session or user is
        // changed.
        processPostRequestWithNullTask(path, params, taskCompletionSource);
    }

    /**
     * 结果为空(Void)的Post请求
     */
    private static void processPostRequestWithNullTask(final String path,
                                                       final Map params,
                                                       final TaskCompletionSource<Void> task) {
        // Uses the same error rule as the sign-in helpers, but a successful body is never parsed.
        // Any reply without an error member resolves the task with null.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Httptool.postWithPayload(path, params, new TelteriaValueCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        /**
                         * 校验参数说明:当返回结果的中有error字段时,表示出现错误
                         */
                        if (isErrorReply(s)) {//出现异常
                            //解析数据,抛出异常
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(s);
                                String code = jsonObject.getJSONObject("error").getString("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                setHandlerPostRunnable(task, new TelteriaAuthException(code, message));
                            } catch (JSONException e) {
                                // Unlike the other helpers, no stack trace is printed here; the
                                // JSONException only reaches the task as a cause.
                                setHandlerPostRunnable(task, e);
                            }
                        } else { //请求成功,无异常
                            // The cast is needed because a bare null fits the String, Exception
                            // and generic overloads, which is ambiguous. As Void, only the generic
                            // overload applies, so this sets a null result.
                            setHandlerPostRunnable(task, (Void) null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String des) {
                        // Transport failures become a TelteriaAuthException with the numeric code
                        // as a string, the same as in the other helpers.
                        setHandlerPostRunnable(task, new TelteriaAuthException(String.valueOf(code), des));
                    }
                });

            }
        }.start();
    }

    public static void main(String[] args) {
    }

    /**
     * 登出 public method
     */
    public static void signOut() {
        // clearSession dereferences context, so getInstance must have run before signOut. Its
        // boolean is ignored: the user is reset, the broadcast is sent and listeners are called
        // whether or not the clear succeeded.
        clearSession();
        telteriaUser = null;
        TelteriaBroadCastSender.sendSignOutSuccessBroadCast(TelteriaAuth.getAndroidContext());
        // telteriaUser is null here, so listeners receive a null user to mean signed out.
        TelteriaAuth.getInstance().processListenerWithTelteriaUser(telteriaUser);
    }

    /**
     * 自定义方式登录 public method
     */
    public static Task<AuthResult> signInWithCustomToken(String appId, String token) {
        TaskCompletionSource<AuthResult> taskCompletionSource = new TaskCompletionSource<>();
        signInWithCustomToken(appId, token, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    /**
     * 自定义方式登录 private method
     */
    private static void signInWithCustomToken(String appId, String token, TaskCompletionSource<AuthResult> taskCompletionSource) {
        // resumeSession also calls this method, passing the token it loaded from the store.
        String path = String.format("https://auth.telteria.com/v2/%s/auth/verifyCustomToken", appId);
        Map params = new HashMap();
        params.put("token", token);
        //通过post请求进行登录
        processGetTokenAndUserInfoByPost(appId, taskCompletionSource, path, params);
    }

    /**
     * 获取授权提供商 public method
     */
    public static Task<ProviderQueryResult> fetchProvidersForEmail(String appId, String email) {
        TaskCompletionSource<ProviderQueryResult> taskCompletionSource = new TaskCompletionSource<>();
        fetchProvidersForEmail(appId, email, taskCompletionSource);
        return taskCompletionSource.getTask();
    }

    /**
     * 获取授权提供商 private method
     */
    private static void fetchProvidersForEmail(String appId,
                                               String email,
                                               final TaskCompletionSource<ProviderQueryResult> task) {
        // params is not declared final but is never reassigned, so the anonymous callback below
        // can capture it.
        final String path = String.format("https://auth.telteria.com/v2/%s/auth/getProvider", appId);
        Map params = new HashMap();
        params.put("email", email);

        // Runs its own thread instead of a shared helper because the result is a
        // ProviderQueryResult built from allProviders, not an AuthResult or a null.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Httptool.postWithPayload(path, params, new TelteriaValueCallback<String>() {

                    @Override
                    public void onSuccess(String s) {
                        if (isErrorReply(s)) {//出现异常
                            //解析数据,抛出异常
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(s);
                                String code = jsonObject.getJSONObject("error").getString("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                setHandlerPostRunnable(task, new TelteriaAuthException(code, message));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                setHandlerPostRunnable(task, e);
                            }
                        } else {//未出现异常,解析提供商列表
                            final JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(s);
                                // getJSONArray throws when allProviders is missing or is not an
                                // array, and the catch below turns that into a failed task.
                                JSONArray providers = jsonObject.getJSONArray("allProviders");
                                // An empty array fails the task through the String overload, so a
                                // successful task always carries at least one provider.
                                if (providers.length() == 0) {//提供商为空
                                    setHandlerPostRunnable(task, "The providerList is empty. There are no providers");
                                } else {//提供商不为空
                                    final List<String> providerList = new ArrayList<>();
                                    // Example: ["password","qq"] gives a list of two elements in
                                    // the order of the reply; getString throws for an element it
                                    // cannot read as a string, which fails the task.
                                    for (int i = 0; i < providers.length(); i++) {//赋值
                                        providerList.add(providers.getString(i));
                                    }
                                    final ProviderQueryResult providerQueryResult = new ProviderQueryResult() {
                                        @Override
                                        public List<String> getProviders() {
                                            // Each call returns the same list instance that was
                                            // built above, not a copy.
                                            return providerList;
                                        }
                                    };
                                    setHandlerPostRunnable(task, providerQueryResult);
                                }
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

    static boolean saveSession(String token, Map<String, Object> authData, Map<String, Object> userData) {
        // The app id comes from the static TelteriaAuth.getAppId here, while clearSession,
        // resumeSession and getToken call getAppId through TelteriaAuth.getInstance(). All of them
        // must give the same value for the same entry to be found.
        String telteriaId = TelteriaAuth.getAppId();
        String sessionId = context.getSessionPersistenceKey();

        // The existing entry for the pair is removed first. If storeCredential then fails, the old
        // session is already gone, and this method returns storeCredential's boolean.
        store.clearCredential(telteriaId, sessionId);

        Map<String, Object> mData = new HashMap<String, Object>();
        mData.put("token", token);
        mData.put("authData", authData);
        mData.put("userData", userData);
        try {
            // The check skips building the log string when debug logging is off.
            if (logger.logsDebug()) {
                logger.debug("Storing credentials for Telteria \"" + telteriaId + "\" and session \"" + sessionId + "\".");
            }
            // The stored JSON has the form {"token":t,"authData":{"token":t},"userData":{...}},
            // which is the layout that resumeSession and getToken parse back.
            String json = JsonHelpers.getMapper().writeValueAsString(mData);
            return store.storeCredential(telteriaId, sessionId, json);
        } catch (JsonProcessingException e) {
            // Serialization failure is rethrown unchecked, so it escapes to whatever callback
            // called saveSession.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the store's boolean for the removal; signOut, its only caller besides
     * resumeSession's error path, ignores it.
     */
    private static boolean clearSession() {
        String telteriaId = TelteriaAuth.getInstance().getAppId();
        String sessionId = context.getSessionPersistenceKey();
        if (logger.logsDebug()) {
            logger.debug("Clearing credentials for Telteria \"" + telteriaId + "\" and session \"" + sessionId + "\".");
        }

        return store.clearCredential(telteriaId, sessionId);
    }

    /**
     * 通过本地保存的Token重新登录
     */
    public void resumeSession() {
        // Reads the session that the last successful sign-in saved. If nothing is stored, the
        // method does nothing.
        try {
            String json = store.loadCredential(TelteriaAuth.getInstance().getAppId(), context.getSessionPersistenceKey());
            if (json != null) {
                // readValue throws an IOException on malformed JSON. The catch below then logs a
                // warning and removes the stored session.
                Map<String, Object> mData = JsonHelpers.getMapper().readValue(json, Map.class);
                String tokenString = (String) Utilities.getOrNull(mData, "token", String.class);
                Map authDataObj = (Map) Utilities.getOrNull(mData, "authData", Map.class);
                Map userDataObj = (Map) Utilities.getOrNull(mData, "userData", Map.class);
                // Only the presence of authData decides whether to resume. The stored token is
                // then sent to the custom-token sign-in, and the returned Task is discarded, so
                // the caller cannot see whether the sign-in worked. If it succeeds, telteriaUser,
                // the stored session and listeners are updated as in any other sign-in.
                if (authDataObj != null) {
                    signInWithCustomToken(TelteriaAuth.getInstance().getAppId(), tokenString);
                }
            }
        } catch (IOException e) {
            // Clearing here means a stored entry that cannot be read is removed, so the next start
            // does not try to parse it again.
            logger.warn("Failed resuming authentication session!", e);
            clearSession();
        }
    }

    /**
     * 获取Token
     * @param forceRefresh
     * @return
     */
    static Task<GetTokenResult> getToken(boolean forceRefresh) {
        TaskCompletionSource<GetTokenResult> taskCompletionSource = new TaskCompletionSource<>();
        if (forceRefresh) {
            GetTokenResult getTokenResult = new GetTokenResult("");
            setHandlerPostRunnable(taskCompletionSource, getTokenResult);
        } else {
            try {
                // Reads the same key pair that saveSession writes, so the result is the top-level
                // token of the last stored sign-in.
                String json = store.loadCredential(TelteriaAuth.getInstance().getAppId(), context.getSessionPersistenceKey());
                if (json != null) {
                    Map<String, Object> mData = JsonHelpers.getMapper().readValue(json, Map.class);
                    String tokenString = (String) Utilities.getOrNull(mData, "token", String.class);
                    if (TextUtils.isEmpty(tokenString)) {
                        GetTokenResult getTokenResult = new GetTokenResult(tokenString);
                        setHandlerPostRunnable(taskCompletionSource, getTokenResult);
                    } else {
                        GetTokenResult getTokenResult = new GetTokenResult(tokenString);
                        setHandlerPostRunnable(taskCompletionSource, getTokenResult);
                    }
                } else {
                    // No session is stored (before the first sign-in or after sign-out).
                    setHandlerPostRunnable(taskCompletionSource, "There is no signed-in user");
                }
            } catch (IOException e) {
                // Unlike resumeSession, an unreadable entry is left in the store; only this task
                // fails, with the IOException as its cause.
                logger.warn("Failed resuming authentication session!", e);
                setHandlerPostRunnable(taskCompletionSource, e);
            }
        }
        // Even where the result is known straight away, completion is posted to the main-thread
        // handler. The task therefore completes after this method has returned, not inside the
        // call.
        return taskCompletionSource.getTask();
    }
}
