/*
 * Defines integer codes for stream, camera, connection and send-buffer states and errors as public
 * constants on one class. Callers pass and compare these plain ints.
 */
package com.ralrorix.common;

public class State {
    /**
     * UNKNOWN is the only negative code. The others run from 0 to 19 without gaps or duplicates,
     * so each value maps to exactly one name.
     */
    public static final int UNKNOWN = -1;
    public static final int PREPARING = 0;
    public static final int READY = 1;
    public static final int CONNECTING = 2;
    public static final int STREAMING = 3;
    public static final int SHUTDOWN = 4;
    public static final int IOERROR = 5;
    public static final int NETBLOCKING = 6;
    public static final int CAMERA_SWITCHED = 7;
    public static final int TORCH_INFO = 8;
    public static final int CONNECTION_TIMEOUT = 9;
    /**
     * The four SENDING_BUFFER codes, 10 to 13, report the send buffer's level, from empty to full.
     */
    public static final int SENDING_BUFFER_EMPTY = 10;
    public static final int SENDING_BUFFER_FULL = 11;
    public static final int SENDING_BUFFER_HAS_FEW_ITEMS = 12;
    public static final int SENDING_BUFFER_HAS_MANY_ITEMS = 13;
    public static final int DISCONNECTED = 14;
    public static final int NO_SUPPORTED_PREVIEW_SIZE = 15;
    public static final int AUDIO_RECORDING_FAIL = 16;
    public static final int OPEN_CAMERA_FAIL = 17;
    public static final int NO_NV21_PREVIEW_FORMAT = 18;
    public static final int INVALID_STREAMING_URL = 19;
}
