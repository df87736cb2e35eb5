/*
 * Shared static transport for every API call, with one AsyncHttpClient serving all requests. Each
 * request first lazily attaches a persistent cookie store, then wraps the caller's
 * ApiResponseHandler in ApiJsonHttpResponseHandler and resolves the relative path against a base.
 * setup(context) must run before the first request, because the cookie store is built from that
 * context. The adapter turns each JSON-object reply into exactly one of onSuccess, onError or
 * onFailure, followed by onComplete; JSON-array replies reach no callback.
 */
package com.ralrorix.net;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.ralrorix.net.handler.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiBase {
    private static final String TAG=ApiBase.class.getSimpleName();
    private static final String BASE_URL = "http://api.example/api/";
    private static final String BASE_TEST_URL = "http://api.test.example/api/";
    private static final String TOKEN_URL = "http://api.example/";
    private static final String TOKEN_TEST_URL = "http://api.test.example/";

    /**
     * When true, both URL builders switch to the test bases; for non-token paths an api.base
     * system property still takes priority.
     */
    private static Boolean TEST_MODEL =false;

    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Tracks whether the cookie store has been attached to client; clearCookies resets it so the
     * next request attaches a fresh store.
     */
    private static boolean cookieStoreSet = false;
    private static Context context = null;

    static PersistentCookieStore cookieStore;

    public static void setup(Context app) {
        ApiBase.context = app;
    }

    // ---------- Gets ----------
    public static RequestHandle get(String url, RequestParams params, ApiResponseHandler responseHandler) {
        // Attaches the cookie store before the request is sent, so cookies kept from earlier
        // replies, such as a login session, go out with it.
        setCookies();
        // With no responseHandler the reply is still parsed by a plain JsonHttpResponseHandler,
        // but it reaches no caller code.
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler();
        if (responseHandler != null) {
            handler = new ApiJsonHttpResponseHandler(responseHandler);
        }

        return client.get(getAbsoluteUrl(url), params, handler);
    }

    public static RequestHandle getToken(String url, RequestParams params, ApiResponseHandler responseHandler) {
        setCookies();
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler();
        if (responseHandler != null) {
            handler = new ApiJsonHttpResponseHandler(responseHandler);
        }

        return client.get(getAbsoluteUrlToken(url), params, handler);
    }

    public static RequestHandle post(String url, RequestParams params, ApiResponseHandler responseHandler) {
        setCookies();
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler();
        if (responseHandler != null) {
            handler = new ApiJsonHttpResponseHandler(responseHandler);
        }
        Log.e(TAG, getAbsoluteUrl(url));
        return client.post(getAbsoluteUrl(url), params, handler);
    }



    // ---------- Helper functions ----------
    private static String getAbsoluteUrl(String relativeUrl) {
        // The system property api.base, when set (the stand-in server sets it), replaces the base URL.
        if (System.getProperty("api.base") != null) {
            return System.getProperty("api.base") + relativeUrl;
        }
        if(TEST_MODEL){
            return BASE_TEST_URL + relativeUrl;
        }
        return BASE_URL + relativeUrl;
    }

    /**
     * Unlike getAbsoluteUrl, this ignores the api.base property, so token requests go to the token
     * base chosen by TEST_MODEL.
     */
    private static String getAbsoluteUrlToken(String relativeUrl) {
        if(TEST_MODEL){
            return TOKEN_TEST_URL+ relativeUrl;
        }
        return TOKEN_URL + relativeUrl;
    }

    private static void setCookies() {
        if (!cookieStoreSet) {
            cookieStore = new PersistentCookieStore(context);
            client.setCookieStore(cookieStore);
            cookieStoreSet = true;
        }
    }

    /**
     * setCookies runs first so cookieStore is non-null even if no request has been made yet. The
     * flag is then reset so the next request builds and attaches a new PersistentCookieStore from
     * context.
     */
    public static void clearCookies() {
        setCookies();
        cookieStoreSet = false;
        cookieStore.clear();
        cookieStore.clearExpired(new Date());
    }

    // ---------- Nested class ----------
    private static class ApiJsonHttpResponseHandler extends JsonHttpResponseHandler {
        private ApiResponseHandler handler = null;

        ApiJsonHttpResponseHandler(ApiResponseHandler h) {
            this.handler = h;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
            Log.e(TAG, "statusCode:" + statusCode+"   "+obj.toString());
            // a 2xx response with a non-zero json code goes to the error handler
            // a 2xx response with json code 0 is a success
            if (statusCode >= 200 && statusCode < 300) {
                // A body without an integer code field parses to code -1, so it lands in onError
                // rather than onSuccess.
                ApiResponse resp = new ApiResponse(obj);
                if (resp.code == 0) {
                    handler.onSuccess(resp);
                } else {
                    handler.onError(resp);
                }
            } else {
                // Any status outside 200–299 is reported as a failure, with the body as
                // errorResponse and no throwable.
                handler.onFailure(statusCode, headers, null, obj);
            }
            handler.onComplete();
        }

        /**
         * Array bodies are dropped, so neither a result callback nor onComplete is called for
         * them.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
            // no need to handle this response type
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Log.e(TAG, "statusCode:" + statusCode);
            AsyncHttpClient.log.w(TAG, "onFailure(int, Header[], Throwable, JSONObject)", throwable);
            handler.onFailure(statusCode, headers, throwable, errorResponse);
            handler.onComplete();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String message, Throwable throwable) {
            Log.e(TAG, "statusCode:" + statusCode+"  "+message);
            AsyncHttpClient.log.w(TAG, "onFailure(int, Header[], Throwable, JSONObject)", throwable);
            // Reached when the body is not a JSON object; the text is only logged, and the caller
            // gets a null errorResponse.
            handler.onFailure(statusCode, headers, throwable, null);
            handler.onComplete();
        }

    }

}
