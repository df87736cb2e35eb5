/*
 * Plays one Agora RTC channel full screen as a viewer: it joins the channel named by the intent's
 * channelId with local audio and video muted, and draws one remote user's video across the root
 * layout. The engine, the join flag, the last remote uid and the current activity are static
 * fields, shared with the static MessageHandler and kept across activity instances. On API 23 and
 * above, joining waits for RECORD_AUDIO, so initRtcEngine runs either straight from onCreate or
 * from the permission result. Engine callbacks track the join flag, rejoin after a leave while the
 * screen is still alive, and call initRemoteVideo, which attaches at most one renderer per
 * instance.
 */
package com.ralrorix.livestream.client.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelPlayerActivity extends BaseActivity {

    public static final String TAG = "ChannelPlayerActivity";
    /**
     * Used to match the answer to the audio permission request in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 3333;
    /**
     * Created on first use and then reused by every later instance, so a second call to
     * initRtcEngine does not create it again.
     */
    private static RtcEngine rtcEngine;
    /**
     * Set only after a valid channelId and cleared in onDestroy. The handler checks it before
     * touching any views.
     */
    private static ChannelPlayerActivity theActivity;
    /**
     * The uid last passed to the renderer, kept so that error 17 can try to attach that same user
     * again.
     */
    private static int lastRemoteId = 0;
    /**
     * Set by the join and rejoin callbacks and cleared in onLeaveChannel. It guards both
     * joinChannel and leaveChannel.
     */
    private static AtomicBoolean alreadyInChannel = new AtomicBoolean(false);
    private String channelId;
    /**
     * Per instance, so a new activity can attach its own renderer even when the static engine is
     * still joined.
     */
    private boolean remoteVideoInitialized = false;

    private MessageHandler messageHandler;

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isFullscreen = true;
        // Title removal has to be requested before content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_channel_player);

        channelId = getIntent().getStringExtra("channelId");
        // A missing or empty channelId closes the screen before theActivity is set or any engine
        // call is made.
        if (TextUtils.isEmpty(channelId)) {
            finish();
            return;
        }

        theActivity = this;

        Log.d(TAG, "Channel id is " + channelId);

        // Runtime permission checks exist only from API 23 on. Below that the permission is
        // granted at install time, so the engine starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_PERMISSIONS);
            } else
                initRtcEngine();
        } else {
            initRtcEngine();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only the first result is checked, which matches the single permission requested.
                // An empty array, when the request is dismissed, counts as refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initRtcEngine();
                } else {
                    // When the permission is refused the engine is never started, and the screen
                    // stays open without video.
                    Toast.makeText(this, "权限未启用", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves only after a join callback has confirmed membership, so leaveChannel is never
        // sent before a join has succeeded.
        if (alreadyInChannel.get())
            rtcEngine.leaveChannel();
        theActivity = null;
    }

    private void initRtcEngine() {
        messageHandler = new MessageHandler();
        if (rtcEngine == null)
            rtcEngine = RtcEngine.create(getApplicationContext(), "YOUR_AGORA_APP_ID", messageHandler);

        // Joins only when not already in a channel, so reaching here from onLeaveChannel or a new
        // instance after a confirmed join reuses the existing membership.
        if (!alreadyInChannel.get())
            rtcEngine.joinChannel("YOUR_AGORA_APP_ID", channelId, "", new Random().nextInt(Math.abs((int)(System.currentTimeMillis()))));

        int ret = rtcEngine.enableVideo(); // 启用视频模块
        Log.d(TAG, "enableVideo return " + ret);
        // Both local streams are muted after video is enabled, so this client only receives.
        rtcEngine.muteLocalVideoStream(true);
        rtcEngine.muteLocalAudioStream(true);
    }

    public void initRemoteVideo(int uid) {
        // Only the first call on this instance adds a view; later calls, even for other uids,
        // change nothing.
        if(!remoteVideoInitialized) {
            lastRemoteId = uid;
            remoteVideoInitialized = true;
            SurfaceView remoteView = RtcEngine.CreateRendererView(getApplicationContext());
            ViewGroup rootView = (ViewGroup)findViewById(R.id.root);
            // The renderer fills the whole root layout, on top of anything added to it earlier.
            rootView.addView(remoteView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, 2, uid));
        }
    }

    /**
     * Static, so it holds no activity reference; it reaches the live screen through theActivity.
     * Engine callbacks can come off the main thread, so view work is posted with runOnUiThread.
     * A posted task reads theActivity again, as onDestroy may have cleared it in between.
     */
    public static class MessageHandler extends IRtcEngineEventHandler {

        public static final String TAG = "MessageHandler";
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            Log.d(TAG, "onFirstRemoteVideoDecoded");
            if (theActivity != null)
                theActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (theActivity != null)
                            theActivity.initRemoteVideo(uid);
                    }
                });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.d(TAG, "onUserJoined");
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Log.d(TAG, "onUserOffline");
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            Log.d(TAG, "onUserMuteVideo");
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            Log.d(TAG, "RtcStats");
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.d(TAG, "onJoinChannelSuccess");
            alreadyInChannel.set(true);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.d(TAG, "onRejoinChannelSuccess");
            alreadyInChannel.set(true);
        }

        @Override
        public void onLeaveChannel(RtcStats rtcStats) {
            Log.d(TAG, "onLeaveChannel");
            // A leave is acted on only if a join was recorded. The flag is cleared first so that
            // initRtcEngine joins again, and that happens only while an activity is alive.
            if(alreadyInChannel.get()) {
                alreadyInChannel.set(false);
                if(theActivity != null) {
                    theActivity.initRtcEngine();
                }
            }
        }

        @Override
        public void onError(int err) {
            Log.d(TAG, "onError " + err);
            // On error 17 it retries attaching lastRemoteId, which has an effect only when this
            // instance has not yet attached a renderer.
            if(err == 17 && theActivity != null) {
                theActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (theActivity != null)
                            theActivity.initRemoteVideo(lastRemoteId);
                    }
                });
            }

        }

        @Override
        public void onCameraReady() {
            Log.d(TAG, "onCameraReady");
        }

        @Override
        public void onVideoStopped() {
            Log.d(TAG, "onVideoStopped");
        }

        @Override
        public void onRemoteVideoStats(final RemoteVideoStats stats) {
            Log.d(TAG, "onRemoteVideoStats");
            // Remote stats also try to attach. Because of the guard in initRemoteVideo, whichever
            // of the decoded, frame or stats callbacks arrives first decides the uid shown.
            if(theActivity != null) {
                theActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (theActivity != null)
                            theActivity.initRemoteVideo(stats.uid);
                    }
                });
            }
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            Log.d(TAG, "onLocalVideoStats");
        }

        @Override
        public void onFirstRemoteVideoFrame(final int uid, int width, int height, int elapsed) {
            Log.d(TAG, "onFirstRemoteVideoFrame");
            if(theActivity != null) {
                theActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (theActivity != null)
                            theActivity.initRemoteVideo(uid);
                    }
                });
            }
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            Log.d(TAG, "onFirstLocalVideoFrame");
        }

        @Override
        public void onRefreshRecordingServiceStatus(int status) {
            Log.d(TAG, "onRefreshRecordingServiceStatus");
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
            Log.d(TAG, "onAudioQuality");
        }

        @Override
        public void onConnectionLost() {
            Log.d(TAG, "onConnectionLost");
        }

        @Override
        public void onConnectionInterrupted() {
            Log.d(TAG, "onConnectionInterrupted");
        }

    }
}
