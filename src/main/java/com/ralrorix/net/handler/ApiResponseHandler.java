/*
 * Defines the four callbacks through which callers of Api receive results. ApiBase's adapter calls
 * exactly one of onSuccess, onError or onFailure per JSON-object reply and then onComplete, so
 * cleanup shared by all outcomes belongs in onComplete.
 */
package com.ralrorix.net.handler;

import com.ralrorix.net.ApiResponse;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * onError receives replies whose HTTP status was 2xx but whose code was non-zero, including bodies
 * lacking a code, which parse to -1.
 */
public abstract class ApiResponseHandler {
    /**
     * Override to handle a succeeded invocation to the server
     * @param resp parsed server response
     */
    public abstract void onSuccess(ApiResponse resp);

    /**
     * Override to handle invocation failures due to network, server-down, or similar
     * @param statusCode http status code, e.g. 404, 500
     * @param headers http headers
     * @param throwable the throwable got captured, can be null
     * @param errorResponse the error json reponse sent back from server, if failure is due to unhandled error
     */
    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse);

    /**
     * Override to handle invocation failures due to application-level errors, e.g. user without sufficient previledge
     * @param resp parsed server response carrying a non-zero code
     */
    public abstract void onError(ApiResponse resp);

    /**
     * Called after any of the other callbacks has run
     */
    public abstract void onComplete();
}
