/*
 * Wraps a PLVideoView for one stream: the constructor records itself as the shared instance that
 * get() returns, then sets decoder and live-stream options based on the initial path, registers
 * the player listeners and sets the path. startPlay, pausePlay and stopPlay drive the view and
 * toggle the loading image, which is hidden only while playing. Completion and every player error
 * are reported as a text message through the PlayerErrorListener. setOnPlayErrorListener must
 * therefore be called before playback can end or fail, because that listener is invoked without a
 * null check.
 */
package com.ralrorix.livestream.client.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;

public class PlayerServiceManager {
    private String TAG=PlayerServiceManager.class.getSimpleName();

    private Context mContext;
    private PLVideoView mVideoView;
    private MediaController mYXMediaController;
    private String mVideoPath;
    private ImageView imgLoading;
    private PlayerErrorListener playerErrorListener;     // 播放结束或出错时的回调接口

    /**
     * Holds the most recently constructed manager. Each constructor call overwrites it, and it
     * stays null until the first one.
     */
    private static PlayerServiceManager  playManager;



    public interface  PlayerErrorListener{
        void errorFinish(String errorMsg);
    }


    /**
     * Field initializers, including the listener objects below, run before this body, so
     * initManager registers non-null listeners. imageView must be non-null because the play
     * controls change its visibility without a check.
     */
    public PlayerServiceManager(Context context, PLVideoView videoView, ImageView imageView , String videoPath) {
        playManager=this;

        mVideoView = videoView;
        mContext = context;
        mVideoPath = videoPath;
        imgLoading = imageView;
        initManager();
    }



    // 初始化配置
    private void initManager() {
        // Options are chosen once from the constructor's path. Later calls to setPlayPath or
        // setVideoPath do not recompute them and do not update mVideoPath.
        AVOptions options = new AVOptions();

        // the unit of timeout is ms
        if (isLiveStreaming(mVideoPath)) {
            // Live paths get a frame timeout of 10 * 1000 = 10000 ms and the live-streaming flag.
            // For other paths neither option is set here.
            options.setInteger(AVOptions.KEY_GET_AV_FRAME_TIMEOUT, 10 * 1000);
            options.setInteger(AVOptions.KEY_LIVE_STREAMING, 1);  // 如果是直播还是需要这个选项的
        }

        options.setInteger(AVOptions.KEY_MEDIACODEC, 0);   // 0 for soft decoder,1 for hard decoder

        options.setInteger(AVOptions.KEY_START_ON_PREPARED, 0);

        mVideoView.setAVOptions(options);

        // 设置监听
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mVideoView.setOnErrorListener(mOnErrorListener);

        // 缩放比例，比如传递 ASPECT_RATIO_PAVED_PARENT就是铺满屏幕
        mVideoView.setDisplayAspectRatio(PLVideoView.ASPECT_RATIO_PAVED_PARENT);

        // 设置视频文件路径
        mVideoView.setVideoPath(mVideoPath);
    }




    /**
     * 开始播放
     *
     */
    public void startPlay(){
        if (null!=mVideoView){
            // The loading image is hidden just before start so the video can show through. Both
            // stop and pause make it visible again.
            imgLoading.setVisibility(View.GONE);
            mVideoView.start();
        }
    }


    public void stopPlay(){
        if (null!=mVideoView){
            imgLoading.setVisibility(View.VISIBLE);
            mVideoView.stopPlayback();          // 完全中断，释放资源
        }
    }

    public void pausePlay(){
        if (null!=mVideoView){
            imgLoading.setVisibility(View.VISIBLE);
            mVideoView.pause();
        }
    }


    /**
     * 设置播放地址
     * @param path
     */
    public void setPlayPath(String path){
        // Same effect as setVideoPath but without the null check on the view.
        mVideoView.setVideoPath(path);
    }



    public boolean isPlaying(){
        return mVideoView.isPlaying();
    }


    /**
     * 设置视频路径
     * @param videoPath
     */
    public void setVideoPath(String videoPath){
        if (null!=mVideoView) {
            mVideoView.setVideoPath(videoPath);
        }
    }

    /**
     * 设置加载时候显示的图片
     * @param loadingImage
     */
    public void setLoadingImage(Drawable loadingImage){
        // A null drawable is ignored and leaves the image and its visibility unchanged.
        if (null != loadingImage) {
            imgLoading.setVisibility(View.VISIBLE);
            imgLoading.setImageDrawable(loadingImage);
        }
    }


    /**
     * 获取自定义的MediaController
     */
    public MediaController getmYXMediaController() {
        return mYXMediaController;
    }





    // 播放器状态信息
    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
            Log.d(TAG, "onInfo: " + what + ", " + extra);
            return false;
        }
    };


    // 视频尺寸变化
    private  PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height) {
            Log.d(TAG, "onVideoSizeChanged: " + width + "," + height);
        }
    };

    // 缓冲区数据变化的时候
    private  PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent);
        }
    };

    // 播放完成了
    private  PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            Log.e(TAG, "Play Completed !");

            // Normal completion goes through the same errorFinish callback as failures, with its
            // own fixed message. Only the message text tells the two apart.
            playerErrorListener.errorFinish("Play Completed !");

        }
    };

    // 拖动完成
    private  PLMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new PLMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(PLMediaPlayer plMediaPlayer) {
            Log.d(TAG, "onSeekComplete !");
        }
    };

    // 播放出错
    private  PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {

        public boolean onError(PLMediaPlayer mp, int errorCode) {
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            // Each listed code maps to a fixed English message passed to errorFinish. Any other
            // code is reported as "unknown error !".
            switch (errorCode) {
                case PLMediaPlayer.ERROR_CODE_INVALID_URL:
                    Log.e(TAG, "mOnErrorListener  Invalid URL !");
                    playerErrorListener.errorFinish("Invalid URL !");
                    break;
                case PLMediaPlayer.ERROR_CODE_404_NOT_FOUND:
                    Log.e(TAG, "mOnErrorListener  404 resource not found !");
                    playerErrorListener.errorFinish("404 resource not found !");
                    break;
                case PLMediaPlayer.ERROR_CODE_CONNECTION_REFUSED:
                    Log.e(TAG, "mOnErrorListener  Connection refused !");
                    playerErrorListener.errorFinish("Connection refused !");
                    break;
                case PLMediaPlayer.ERROR_CODE_CONNECTION_TIMEOUT:
                    Log.e(TAG, "mOnErrorListener  Connection timeout !");
                    playerErrorListener.errorFinish("Connection timeout !");
                    break;
                case PLMediaPlayer.ERROR_CODE_EMPTY_PLAYLIST:
                    Log.e(TAG, "mOnErrorListener  Empty playlist !");
                    playerErrorListener.errorFinish("Empty playlist !");
                    break;
                case PLMediaPlayer.ERROR_CODE_STREAM_DISCONNECTED:
                    Log.e(TAG, "mOnErrorListener  Stream disconnected !");
                    playerErrorListener.errorFinish("Stream disconnected !");
                    break;
                case PLMediaPlayer.ERROR_CODE_IO_ERROR:
                    Log.e(TAG, "mOnErrorListener  Network IO Error !");
                    playerErrorListener.errorFinish("Network IO Error !");
                    break;
                default:
                    Log.e(TAG, "mOnErrorListener  unknown error !");
                    playerErrorListener.errorFinish("unknown error !");
                    break;
            }

            // Every error, listed or not, is reported back to the player as handled.
            return true;
        }
    };



    /**
     * Returns whichever instance was constructed last, or null if none has been.
     */
    public static PlayerServiceManager get(){
        return playManager;
    }


    /**
     * 设置播放出错的回调接口
     * @param listener 特定的监听接口
     */
    public void setOnPlayErrorListener(PlayerErrorListener listener){
        this.playerErrorListener =listener;
    }

    private boolean isLiveStreaming(String path) {
        if (path.startsWith("rtmp://") || (path.startsWith("http") && path.endsWith(".m3u8")) || (path.startsWith("http") && path.endsWith(".flv"))) {
            Log.e(TAG,"isLiveStreaming    true");
            return true;
        }
        return false;
    }



}
