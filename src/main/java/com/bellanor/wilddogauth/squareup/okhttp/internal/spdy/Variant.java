package com.bellanor.wilddogauth.squareup.okhttp.internal.spdy;

import com.bellanor.wilddogauth.squareup.okhttp.Protocol;

import okio.shaded.wilddogauth.BufferedSink;
import okio.shaded.wilddogauth.BufferedSource;

/**
 * A version and dialect of the framed socket protocol.
 */
public interface Variant {
    Protocol getProtocol();

    /**
     * The client flag tells the reader which side of the connection this end plays.
     */
    FrameReader newReader(BufferedSource source, boolean client);

    FrameWriter newWriter(BufferedSink sink, boolean client);
}
