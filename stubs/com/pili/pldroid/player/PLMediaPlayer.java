package com.pili.pldroid.player;

/**
 * Stand-in for the PLDroidPlayer SDK's PLMediaPlayer (com.pili.pldroid.player): only the listener
 * interfaces and the error codes its callers use; it plays nothing.
 */
public class PLMediaPlayer {
    public static final int ERROR_CODE_INVALID_URL = -1;
    public static final int ERROR_CODE_404_NOT_FOUND = -2;
    public static final int ERROR_CODE_CONNECTION_REFUSED = -3;
    public static final int ERROR_CODE_CONNECTION_TIMEOUT = -4;
    public static final int ERROR_CODE_EMPTY_PLAYLIST = -5;
    public static final int ERROR_CODE_STREAM_DISCONNECTED = -6;
    public static final int ERROR_CODE_IO_ERROR = -7;

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer mp, int width, int height);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(PLMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }
}
