package com.bellanor.wilddogauth.squareup.okhttp.internal;

import com.bellanor.wilddogauth.squareup.okhttp.Request;
import com.bellanor.wilddogauth.squareup.okhttp.Response;
import com.bellanor.wilddogauth.squareup.okhttp.internal.http.CacheRequest;
import com.bellanor.wilddogauth.squareup.okhttp.internal.http.CacheStrategy;

import java.io.IOException;

/**
 * OkHttp's internal cache interface.
 */
public interface InternalCache {
    /**
     * Looks up a stored response for this request.
     */
    Response get(Request request) throws IOException;

    /**
     * Starts storing this response; its body is then written through the sink of the returned
     * CacheRequest.
     */
    CacheRequest put(Response response) throws IOException;

    /**
     * Remove any cache entries for the supplied {@code request}.
     */
    void remove(Request request) throws IOException;

    /**
     * Handles a conditional request hit by updating the stored cache response
     * with the headers from {@code network}.
     */
    void update(Response cached, Response network) throws IOException;

    /**
     * Track an conditional GET that was satisfied by this cache.
     */
    void trackConditionalCacheHit();

    /**
     * Track an HTTP response being satisfied according to {@code cacheStrategy}.
     */
    void trackResponse(CacheStrategy cacheStrategy);
}
