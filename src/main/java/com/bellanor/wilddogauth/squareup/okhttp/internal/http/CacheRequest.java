package com.bellanor.wilddogauth.squareup.okhttp.internal.http;

import java.io.IOException;

import okio.shaded.wilddogauth.Sink;

/**
 * Handle for writing one response into a cache; abort() gives up that write.
 */
public interface CacheRequest {
    /**
     * Returns a sink where the response body should be written.
     */
    Sink body() throws IOException;

    /**
     * Aborts the attempt to cache the response.
     */
    void abort();
}
