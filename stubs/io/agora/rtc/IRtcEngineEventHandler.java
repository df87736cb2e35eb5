package io.agora.rtc;

/**
 * Stand-in for the Agora RTC SDK's IRtcEngineEventHandler (io.agora.rtc): the engine's callbacks,
 * each doing nothing unless overridden.
 */
public abstract class IRtcEngineEventHandler {

    /**
     * Empty here; the SDK's RtcStats carries call figures such as duration and bytes sent and
     * received.
     */
    public static class RtcStats {
    }

    public static class RemoteVideoStats {
        public int uid;
    }

    public static class LocalVideoStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onError(int err) {
    }

    public void onCameraReady() {
    }

    public void onVideoStopped() {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onRefreshRecordingServiceStatus(int status) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionInterrupted() {
    }
}
