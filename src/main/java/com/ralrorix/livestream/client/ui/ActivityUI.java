/*
 * Drives the detail screen for one live activity: it shows the cover image or the live playback,
 * lets the user start and stop streaming on a Bluetooth-connected box, change the encoding level,
 * open the traffic purchase screen and share the activity. The ActivityModel comes from the
 * 'activity_model' extra; without it the screen hands over to the start page. Box state arrives as
 * EventBus events that set the shared streamStatus and lastDataTime fields, which the stream
 * predicates, the refresh methods and a 600 ms loading tick all read. Commands go to the box
 * through CommandSender, and acknowledged starts and stops are reported to the server through Api.
 * onCreate runs initData, initView and setListener in that order, because view fields exist only
 * after ButterKnife injection in initView.
 */
package com.ralrorix.livestream.client.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pili.pldroid.player.widget.PLVideoView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralrorix.common.State;
import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.adapter.IconGridAdapter;
import com.ralrorix.livestream.client.adapter.PopQualityAdapter;
import com.ralrorix.livestream.client.bluetooth.BluetoothClientService;
import com.ralrorix.livestream.client.command.CommandSender;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.livestream.client.common.CustomDialogFactory;
import com.ralrorix.livestream.client.common.GlobalInfo;
import com.ralrorix.livestream.client.common.GlobalKey;
import com.ralrorix.livestream.client.common.StatusMonitor;
import com.ralrorix.livestream.client.component.MyToast;
import com.ralrorix.livestream.client.component.RecyclableImageView;
import com.ralrorix.livestream.client.db.DBManager;
import com.ralrorix.livestream.client.event.BTConnectionConnectedEvent;
import com.ralrorix.livestream.client.event.BTConnectionLostEvent;
import com.ralrorix.livestream.client.event.BoxStatusChangeEvent;
import com.ralrorix.livestream.client.event.StreamStatusChangeEvent;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.livestream.client.model.DeviceModel;
import com.ralrorix.livestream.client.model.LiveStream;
import com.ralrorix.livestream.client.model.TrafficTypeModel;
import com.ralrorix.livestream.client.player.PlayerServiceManager;
import com.ralrorix.livestream.client.stream.StreamStatusObserver;
import com.ralrorix.livestream.command.request.stream.StartLivestreamCommandRequest;
import com.ralrorix.livestream.command.request.stream.StopLivestreamCommandRequest;
import com.ralrorix.livestream.command.request.stream.StreamingProfileRequest;
import com.ralrorix.livestream.command.response.CommandResponse;
import com.ralrorix.model.BoxStatus;
import com.ralrorix.model.StreamStatus;
import com.ralrorix.net.Api;
import com.ralrorix.net.ApiResponse;
import com.ralrorix.net.handler.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUI extends BaseActivity {
    private String TAG = ActivityUI.class.getSimpleName();

    /**
     * Positions in the share dialog's grid, matched in sendShareUrl; they must follow the order of
     * the share_icons and share_name arrays, and a position outside 0..2 does nothing.
     */
    private static final int SHARE_TYPE_WEIXIN = 0;
    private static final int SHARE_TYPE_CIRCLE = 1;
    private static final int SHARE_TYPE_COPY = 2;

    /**
     * Colours the status and navigation bars; onConfigurationChanged turns it off in landscape and
     * back on in portrait.
     */
    private SystemBarTintManager tintManager;

    /**
     * WeChat API handle, registered in initData and unregistered in onDestroy.
     */
    private IWXAPI wxApi;
    @InjectView(R.id.title)
    protected TextView titleTV;
    @InjectView(R.id.fl_top)
    public FrameLayout flTop;
    @InjectView(R.id.tv_title)
    public TextView tvTitle;
    @InjectView(R.id.ll_right)
    public LinearLayout llSetting;
    @InjectView(R.id.ll_right_two)
    public LinearLayout llShare;
    @InjectView(R.id.iv_right)
    public ImageView ivSetting;
    @InjectView(R.id.iv_right_two)
    public ImageView ivShare;
    @InjectView(R.id.tv_recovery)
    public TextView tvRecovery;
    @InjectView(R.id.PLVideoView)
    public PLVideoView mVideoView;
    @InjectView(R.id.img_activity)
    public RecyclableImageView imgActivity;
    @InjectView(R.id.rl_player_controller)
    public RelativeLayout rlPlayerController;
    @InjectView(R.id.rl_activity_title)
    public RelativeLayout rlActivityTitle;
    @InjectView(R.id.rl_title_bg)
    public RelativeLayout rlTitleBg;
    @InjectView(R.id.img_activity_play)
    public ImageView imgActivityPlay;
    @InjectView(R.id.img_activity_pause)
    public ImageView imgActivityPause;
    @InjectView(R.id.rl_quality)
    public RelativeLayout rlQuality;
    @InjectView(R.id.rl_top_title)
    public RelativeLayout rlTopTitle;
    @InjectView(R.id.ll_back)
    public LinearLayout llBack;
    @InjectView(R.id.ll_quality)
    public LinearLayout llQuality;
    @InjectView(R.id.gridview_quality)
    public GridView gridviewQuality;
    @InjectView(R.id.tv_connect_device)
    public TextView tvConnectDevice;
    @InjectView(R.id.ll_connect_device)
    public LinearLayout llConnectDevice;
    @InjectView(R.id.tv_play_state)
    public TextView tvPlayState;
    @InjectView(R.id.tv_net_speed)
    public TextView tvNetSpeed;
    @InjectView(R.id.tv_fps)
    public TextView tvFPS;
    @InjectView(R.id.tv_bitrate)
    public TextView tvBitrate;
    @InjectView(R.id.tv_quality)
    public TextView tvQuality;
    @InjectView(R.id.tv_play_pause)
    public TextView tvPlayPause;
    @InjectView(R.id.tv_speed_unit)
    public TextView tvUnitSpeed;
    @InjectView(R.id.tv_bitrate_unit)
    public TextView tvUnitBitrate;
    @InjectView(R.id.tv_fps_unit)
    public TextView tvUnitFps;
    @InjectView(R.id.ll_load_data)
    public LinearLayout llLoadData;
    @InjectView(R.id.ll_has_live)
    public LinearLayout llHasLive;
    @InjectView(R.id.ll_no_pay)
    public LinearLayout llNoPay;
    @InjectView(R.id.tv_to_pay)
    public TextView tvToPay;
    @InjectView(R.id.tv_live_name)
    public TextView tvLiveName;
    @InjectView(R.id.view_one)
    public View viewOne;
    @InjectView(R.id.view_two)
    public View viewTwo;
    @InjectView(R.id.view_three)
    public View viewThree;
    @InjectView(R.id.tv_tip)
    public TextView tvTip;
    /**
     * Time in epoch milliseconds at which the loading panel was first seen visible, or 0 when not
     * timing; read and written only by showSolution.
     */
    private long loadViewRecordTime = 0;
    @InjectView(R.id.img_fullscreen)
    public ImageView imgFullscrren;

    /**
     * True while no share dialog is open. createShareIconDialog clears it when it shows a dialog
     * and the dismiss listener sets it back, so repeated taps do not stack dialogs.
     */
    private boolean shareDialogState = true;
    /**
     * Overwritten from each stream status; starts at 2 and selects the highlighted item when the
     * quality grid opens.
     */
    private int encodingSizeLevel = 2;//清晰度等级
    /**
     * Request id of the last command sent; the loading dialog's cancel listener passes it to
     * CommandSender.removeListener. It is -1 until a command goes out.
     */
    private long currentReqID = -1;
    TextView tvMessage;
    private EditText edtConfirm;
    private Dialog loadingDialog;
    private Dialog confirmDialog;
    private TextView tvSubText;
    /**
     * The three loading dots in order; showLoad lights the one whose index equals
     * currentCountTime.
     */
    private View[] loadViewArray;
    /**
     * Timer for hiding the player controller; replaced on every tap of flTop and cancelled in
     * onDestroy.
     */
    private Timer timer;
    private ArrayList<String> qualityList;
    /**
     * Null after onDestroy; stopPlayer and pausePlayer check for that, startPlayer does not.
     */
    private PlayerServiceManager mPlayerManager;

    // 设备见心跳包时间
    long lastDataTime;
    /**
     * Single-thread scheduler that runs the loading tick; created in onCreate before the
     * activityModel check so onDestroy finds it in both branches.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * True for the first ticks after each onResume, during which showLoad animates the panel
     * without checking whether the status is fresh.
     */
    private boolean isFirstLoad = true;
    /**
     * Becomes 6 when waitStatus runs and 3 once fresh data has been seen after that; showLoad uses
     * it to require one more status event before hiding the panel.
     */
    private int waitCountTime = 3;
    /**
     * Index of the lit loading dot, kept in 0..2 by resetting it to 0 when it reaches 3.
     */
    private int currentCountTime = 0;
    /**
     * Set when the start command succeeds and consumed by reportLiveStart on the first streaming
     * state that follows.
     */
    private boolean isStartSuccess;
    /**
     * Set when the stop command succeeds. It is consumed at once by reportLiveStop() when
     * liveStreamId is known.
     */
    private boolean isStopSuccess;
    private String paid; //user payment identification 判断用户是否付费
    /**
     * Server id of this stream, set only by the network path of getLiveStream. When the stream
     * comes from the local table it stays null, and reportLiveStart and reportLiveStop then have
     * nothing to send.
     */
    private String liveStreamId;

    private ActivityModel activityModel;
    /**
     * Whether playback should resume: onResume restarts the player only while this is true.
     * initPlayer and startPlayer set it, stopPlayer clears it, and pausePlayer leaves it alone.
     */
    private boolean isPlayerPlay;

    /**
     * draOne is the unlit dot background and draTwo the lit one.
     */
    private Drawable draOne;
    private Drawable draTwo;
    private TimerTask loadingViewTask;

    private ArrayList<Integer> iconList;
    private ArrayList<String> nameList;
    /**
     * Stream data parsed from streamJson; its push URL is used for starting and its play URL for
     * watching.
     */
    private LiveStream liveStream;
    /**
     * Raw stream JSON, sent to the box inside the start command.
     */
    private String streamJson;
    /**
     * Keys read from the data object of the traffic-type response.
     */
    private String USER_BALANCE = "balance";
    private String TRAFFIC_TYPE = "type";
    /**
     * Traffic type and online count from the getLivestream response, passed on to
     * ActivitySettingUI; both stay 0 until that call succeeds.
     */
    private int trafficType;
    private int onlineNum;
    /**
     * Root container, used as the parent when dialog layouts are inflated.
     */
    private ViewGroup parent;
    private Dialog mActivityDialog;
    /**
     * Latest stream status from the box, shared by the event handlers, the predicates below and
     * the loading tick. It is null before the first event and again after every waitStatus.
     */
    private StreamStatus streamStatus;
    /**
     * Played when the loading panel appears and disappears.
     */
    private Animation animationPopIn;
    private Animation animationPopOut;
    /**
     * Channel id from the latest status. When it is non-empty, playback opens
     * ChannelPlayerActivity and the copied share link uses AGORA_URL with this id.
     */
    private String channelId;

    /**
     * True in landscape; tells the controller auto-hide whether to hide the title bar as well.
     */
    private boolean screenModel = false;
    /**
     * Prefix to which channelId is appended for the copied share link.
     */
    private final String AGORA_URL = "http://static.share.example/html/agora/client/meeting.html?channelId=";
    /**
     * 15 × 60 × 60 × 1000 = 54,000,000 ms, the 15-hour window after activityModel.startTime in
     * which startLiveStream accepts a start.
     */
    private long TIME_LIMIT = 15 * 60 * 60 * 1000;
    /**
     * Lowest value of wxApi.getWXAppSupportAPI() for which the timeline share is sent.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it already holds true while BaseActivity.onCreate
        // runs.
        isFullscreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity);
        setStatusBar();
        parent = (ViewGroup) findViewById(R.id.container);

        Intent intent = getIntent();
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        activityModel = intent.getParcelableExtra("activity_model");

        // 没有活动数据时回到启动页
        if (activityModel == null) {
            // With no model nothing is injected or registered, and the start page takes over.
            Intent startMain = new Intent(ActivityUI.this, StartPageActivityUI.class);
            startActivity(startMain);
            finish();
        } else {
            initData();
            initView();
            setListener();
            BluetoothClientService.getInstance(this).connectDefault();
            // From here the @Subscribe methods below receive connection, stream and box events;
            // onDestroy unregisters them.
            EventBus.getDefault().register(ActivityUI.this);
            BluetoothDevice device = DeviceModel.getBluetoothDevice();

            // The status observer is registered only when a device is known; onDestroy unregisters
            // it either way.
            if (device != null) {
                StreamStatusObserver.register(device);
            }
            // Builds mActivityDialog, the progress dialog shown while getAndJumpToActivity looks
            // up another activity.
            createLoadingDialog();
        }
    }

    /**
     * Makes the status bar translucent by OR-ing its flag into the window attributes, then lets
     * SystemBarTintManager paint the status and navigation bars in main_color. The tintManager
     * created here is reused by onConfigurationChanged.
     */
    private void setStatusBar() {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        win.setAttributes(winParams);
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintColor(ContextCompat.getColor(this, R.color.main_color));
    }


    /**
     * Lays the screen out for the new orientation. The branch is chosen from
     * getRequestedOrientation rather than newConfig, so it follows what imgFullscrren and
     * onKeyDown asked for. Portrait restores the header, the bar tint and the status bar and gives
     * the player frame a fixed 200 dp height; any other value hides the header and the status bar
     * and lets the frame fill the screen. Coming back to portrait therefore uses 200 dp, not the
     * 16:9 height from setTopLayoutHeight.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //屏幕切换为竖屏
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            isFullscreen = false;
            screenModel = false;
            rlTopTitle.setVisibility(View.VISIBLE);
            rlActivityTitle.setVisibility(View.VISIBLE);
            rlTitleBg.setVisibility(View.VISIBLE);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            ViewGroup.LayoutParams layoutParams = flTop.getLayoutParams();
            layoutParams.height = CommonAPI.getInstance().dip2px(this, 200);
            flTop.setLayoutParams(layoutParams);
            showStatusBar();
        } else {
            //屏幕切换为横屏
            isFullscreen = true;
            screenModel = true;
            hideStatusBar();
            rlActivityTitle.setVisibility(View.GONE);
            rlTitleBg.setVisibility(View.GONE);
            rlTopTitle.setVisibility(View.GONE);
            tintManager.setStatusBarTintEnabled(false);
            tintManager.setNavigationBarTintEnabled(false);
            CommonAPI.getInstance().setSysStateBarColor(this, ContextCompat.getColor(this, R.color.transparent_top), false);
            ViewGroup.LayoutParams layoutParams = flTop.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            flTop.setLayoutParams(layoutParams);
        }
    }


    /**
     * 隐藏状态栏
     */
    private void hideStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // OR adds only the fullscreen bit and keeps the translucent-status bit set in
        // setStatusBar.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    /**
     * 显示状态栏
     */
    private void showStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // AND with the complement clears only the fullscreen bit and leaves the others.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    /**
     * Builds the activity lookup dialog and sets its subtext. It shares the tvSubText field with
     * the loading dialog, but setLoadingTextAndShow always builds the loading dialog first, which
     * repoints the field, so it never writes into this one.
     */
    public void createLoadingDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_cancel_progress, null, false);
        mActivityDialog = CustomDialogFactory.createProgressDialog(this, view, false, false, new CustomDialogFactory.DialogCancelListener() {
            @Override
            public void onCancelDismiss() {
            }
        });
        tvSubText = (TextView) view.findViewById(R.id.tv_subtext);
        tvSubText.setText(getString(R.string.for_data));
    }

    /**
     * True when the box reports state 3 and names an activity, whichever activity that is;
     * onClickStartLivestream pairs it with isStreamingCurrent to tell the two cases apart.
     */
    protected boolean isStreaming() {
        return streamStatus != null && 3 == streamStatus.state
                && streamStatus.liveActivityId != null;
    }

    /**
     * True when the status names this screen's activity, in any state; the play button, the
     * auto-hide and refreshStreamStatus rely on it. activityModel must be non-null.
     */
    protected boolean isStreamingCurrent() {
        return streamStatus != null && streamStatus.liveActivityId != null && streamStatus.liveActivityId.equals(activityModel.id);
    }

    protected boolean isPreparing() {
        return streamStatus != null && streamStatus.state == State.PREPARING;
    }

    /**
     * True only in the STREAMING state for an activity other than this one; unlike
     * isStreamingCurrent it checks the state.
     */
    protected boolean isStreamingNotCurrent() {
        return streamStatus != null && streamStatus.state == State.STREAMING
                && streamStatus.liveActivityId != null
                && !streamStatus.liveActivityId.equals(activityModel.id);
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView() {
        ButterKnife.inject(this);
        setTopLayoutHeight();
        titleTV.setText(getString(R.string.activity_detail));
        ivShare.setVisibility(View.VISIBLE);
        ivSetting.setVisibility(View.VISIBLE);
        ivShare.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_share_selector));
        ivSetting.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_activity_setting_selector));
        tvTitle.setText(activityModel.title);
        // Picasso neither reads nor writes its memory cache for the cover; the loading drawable
        // stands in while loading and on error.
        if (activityModel.coverUrl != null) {
            Picasso.with(context)
                    .load(activityModel.coverUrl)
                    .placeholder(R.drawable.ic_loading)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .fit()
                    .error(R.drawable.ic_loading)
                    .into(imgActivity);
        }
        draOne = ContextCompat.getDrawable(this, R.drawable.shape_load_one);
        draTwo = ContextCompat.getDrawable(this, R.drawable.shape_load_two);
        // showLoad lights index currentCountTime, so the dots light in the order viewOne, viewTwo,
        // viewThree.
        loadViewArray = new View[]{viewOne, viewTwo, viewThree};

        // setFlags replaces the paint's whole flag set with the underline flag alone.
        tvToPay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvRecovery.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        initLoadingTimer();
        initPlayer();
    }

    /**
     * Keeps the screen on, hands the buffering indicator to the video view and creates the player
     * manager with an empty path; the real play URL is set in startPlayer. A play error goes to
     * stopPlayer, which clears isPlayerPlay so onResume does not restart playback.
     */
    private void initPlayer() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View loadingView = findViewById(R.id.LoadingView);
        mVideoView.setBufferingIndicator(loadingView);
        mPlayerManager = new PlayerServiceManager(this, mVideoView, imgActivity, "");
        mPlayerManager.setOnPlayErrorListener(new PlayerServiceManager.PlayerErrorListener() {
            @Override
            public void errorFinish(String message) {
                stopPlayer();
            }
        });
        // Set true here, so the first onResume already calls startPlay before any URL has been
        // given.
        isPlayerPlay = true;
    }

    /**
     * Each time the screen returns it refreshes the device panel and the stream data, restarts the
     * opening loading animation by setting isFirstLoad, and resumes playback unless stopPlayer
     * ran.
     */
    @Override
    protected void onResume() {
        super.onResume();
        noDeviceHistory();
        // With false, getLiveStream only loads data and starts nothing.
        getLiveStream(false);
        isFirstLoad = true;
        if (isPlayerPlay)
            mPlayerManager.startPlay();
    }

    /**
     * Runs before initView: the quality and share lists, the WeChat registration and the two panel
     * animations it prepares are used later by the listeners and the loading tick.
     */
    private void initData() {
        getNiceSpinnerRes();
        getShareRes();
        wxApi = WXAPIFactory.createWXAPI(this, BaseApplication.WX_APP_ID);
        wxApi.registerApp(BaseApplication.WX_APP_ID);
        Log.e(TAG, "URL:" + activityModel.shareUrl + "  " + activityModel.title);
        animationPopOut = AnimationUtils.loadAnimation(this, R.anim.activity_pop_out);
        animationPopIn = AnimationUtils.loadAnimation(this, R.anim.activity_pop_in);
    }

    /**
     * Used where playback must stay off across onResume: the pause button and player errors. It is
     * synchronized on this activity together with pausePlayer and startPlayer.
     */
    public synchronized void stopPlayer() {
        if (mPlayerManager != null) {
            mPlayerManager.pausePlay();
            imgActivityPlay.setVisibility(View.VISIBLE);
            isPlayerPlay = false;
        }
    }

    /**
     * Used by onPause; unlike stopPlayer it keeps isPlayerPlay, so onResume resumes playback.
     */
    public synchronized void pausePlayer() {
        if (mPlayerManager != null) {
            mPlayerManager.pausePlay();
            imgActivityPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects liveStream with a play URL and a live mPlayerManager; the play button checks the URL
     * before it gets here.
     */
    public synchronized void startPlayer() {
        isPlayerPlay = true;
        mPlayerManager.setPlayPath(liveStream.getPlayUrl());
        mPlayerManager.startPlay();
        imgActivityPlay.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        // 开始推流、结束推流
        tvPlayState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickStartLivestream();
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shares activityModel.shareUrl; a null or empty URL is caught only when a share item is
        // tapped.
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createShareIconDialog(activityModel.shareUrl);
            }
        });

        llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before getLiveStream has succeeded, paid is null, so the settings screen gets
                // NO_PAY while trafficType and onlineNum are still 0.
                if (paid == null) {
                    paid = TrafficTypeModel.NO_PAY;
                }
                Intent intent = new Intent(ActivityUI.this, ActivitySettingUI.class);
                intent.putExtra("activity_model", activityModel);
                intent.putExtra("pay_type", paid);
                intent.putExtra("traffic_type", trafficType);
                intent.putExtra("online_num", onlineNum);
                ActivityUI.this.startActivity(intent);
            }
        });

        // Playback is allowed only while the box reports this activity. If the activity is in the
        // local activity table, an error toast is shown and nothing plays; otherwise a play URL
        // from getLiveStream is required.
        imgActivityPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStreamingCurrent()) {
                    showShortToast(R.string.now_faile);
                    return;
                }
                if (DBManager.getInstance(ActivityUI.this).selectByPrimaryKey("activityTable", "activityId", activityModel.id)) {
                    MyToast mToast = new MyToast(ActivityUI.this, getString(R.string.mine_play_tip));
                    mToast.showError();
                } else {
                    if (liveStream == null || liveStream.getPlayUrl() == null) {
                        showShortToast(R.string.rtmp_faile);
                        return;
                    } else {
                        startPlayVideo();
                    }
                }
            }
        });

        // The quality grid is refused while any activity is on the box or the loading panel is
        // visible, checked in that order; otherwise a tap toggles the grid.
        llQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStreamingNotCurrent()) {
                    showShortToast(R.string.to_activity_setting);
                    return;
                }
                if (isStreamingCurrent()) {
                    showShortToast(R.string.please_over_first);
                    return;
                }
                if (llLoadData.isShown()) {
                    showShortToast(R.string.load_data);
                    return;
                }
                if (!rlQuality.isShown()) {
                    rlQuality.setVisibility(View.VISIBLE);
                    // A negative level from the box highlights item 3 instead.
                    if (encodingSizeLevel >= 0) {
                        gridviewQuality.setAdapter(new PopQualityAdapter(ActivityUI.this, qualityList, encodingSizeLevel));
                    } else {
                        gridviewQuality.setAdapter(new PopQualityAdapter(ActivityUI.this, qualityList, 3));
                    }

                } else {
                    rlQuality.setVisibility(View.GONE);
                }
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUI.this.finish();
            }
        });

        // Grid positions start at 0 and levels at 1, so the third item, position 2, sends level 3,
        // which setQuality later shows as its third label.
        gridviewQuality.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rlQuality.setVisibility(View.GONE);
                setProFile(position + 1);
            }
        });

        tvConnectDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityUI.this, SearchDeviceActivityUI.class);
                intent.putExtra("backTo", titleTV.getText());
                ActivityUI.this.startActivity(intent);
            }
        });

        // Only while playing and with the controller hidden, a tap shows the controller and title
        // and schedules a hide 3000 ms later.
        flTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayerManager != null && mPlayerManager.isPlaying() && !rlPlayerController.isShown()) {
                    rlPlayerController.setVisibility(View.VISIBLE);
                    rlActivityTitle.setVisibility(View.VISIBLE);
                    rlTitleBg.setVisibility(View.VISIBLE);
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // The Timer thread cannot touch views, so the hide is posted to the UI
                            // thread; it is skipped if the box no longer reports this activity.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (isStreamingCurrent()) {
                                        rlPlayerController.setVisibility(View.GONE);
                                        if (screenModel) {
                                            rlActivityTitle.setVisibility(View.GONE);
                                            rlTitleBg.setVisibility(View.GONE);
                                        } else {
                                            rlActivityTitle.setVisibility(View.VISIBLE);
                                            rlTitleBg.setVisibility(View.VISIBLE);
                                        }
                                        System.gc();
                                    }
                                }
                            });
                        }
                    };
                    // Cancelling the old timer drops its pending hide, and a cancelled Timer
                    // cannot schedule again, so a new one is created.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(task, 3000);
                }

            }
        });

        tvRecovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityUI.this, WebActivity.class);
                intent.putExtra("pageTitle", getString(R.string.trouble));
                intent.putExtra("webUrl", GlobalInfo.URL_RECOVERY);
                intent.putExtra("backTo", titleTV.getText().toString());
                intent.putExtra("pageRight", getString(R.string.feedback));
                startActivity(intent);
            }
        });

        // Only requests the other orientation; onConfigurationChanged then does the layout.
        imgFullscrren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    ActivityUI.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    ActivityUI.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        imgActivityPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayer();
            }
        });

        tvLiveName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLiveActivity();
            }
        });

        tvToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTrafficType();
            }
        });
    }

    /**
     * 获取流量包套餐
     */
    public void getTrafficType() {
        setLoadingTextAndShow(getString(R.string.traffic_get));
        Api.get().getTrafficType(new ApiResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showShortToast(R.string.traffic_get_failed);
            }

            @Override
            public void onSuccess(ApiResponse resp) {
                JSONObject obj = resp.getObject("data");
                // A response without a data object shows nothing; the loading dialog still closes
                // in onComplete.
                if (obj != null) {
                    // optDouble yields NaN when the balance key is missing.
                    double userBalance = obj.optDouble(USER_BALANCE);
                    JSONArray jsonArray = obj.optJSONArray(TRAFFIC_TYPE);
                    if (jsonArray != null) {
                        onLoadSuccess(userBalance, jsonArray);
                    } else {
                        showShortToast(R.string.traffic_get_error);
                    }
                }
            }

            @Override
            public void onError(ApiResponse resp) {
                showShortToast(R.string.traffic_get_failed);
            }

            @Override
            public void onComplete() {
                // Closes the loading dialog after every outcome, success or not.
                dismissDialog();
            }
        });
    }

    /**
     * The price list is passed as its JSON text, and the RESULTCODE_PAY_ACTIVITY constant is used
     * as the request code; onActivityResult only calls super.
     */
    private void onLoadSuccess(double userBalance, JSONArray jsonArray) {
        Intent intent = new Intent(context, TrafficUI.class);
        intent.putExtra("userBalance", userBalance);
        intent.putExtra("trafficType", jsonArray.toString());
        intent.putExtra("activity_model", activityModel);
        startActivityForResult(intent, GlobalKey.RESULTCODE_PAY_ACTIVITY);
    }

    /**
     * 跳转到直播活动
     */
    public void toLiveActivity() {
        // With no status nothing happens. A cached ActivityModel for the reported id opens at
        // once; otherwise the server is asked for it.
        if (streamStatus != null) {
            ActivityModel liveActivity = ActivityModel.get(streamStatus.liveActivityId);
            if (liveActivity != null) {
                // A new ActivityUI replaces this one, so back does not return here.
                Intent intent = new Intent(this, ActivityUI.class);
                intent.putExtra("activity_model", liveActivity);
                startActivity(intent);
                finish();
            } else {
                getAndJumpToActivity();
            }
        }
    }

    /**
     * 本地没有该直播活动时，查询直播活动信息再跳转
     */
    private void getAndJumpToActivity() {
        // The lookup dialog is closed in onSuccess, onFailure and onError, since onComplete does
        // nothing.
        mActivityDialog.show();
        Api.get().getActivityInfo(streamStatus.liveActivityId, new ApiResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showShortToast(R.string.get_activity_failed);
                dismissActivityDialog();
            }

            @Override
            public void onSuccess(ApiResponse resp) {
                String activityJson = resp.getString("activity");
                Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
                ActivityModel liveActivity = gson.fromJson(activityJson, ActivityModel.class);
                if (liveActivity != null) {
                    // Opens the activity only when the returned id matches the id the box reports,
                    // and not once the status has been dropped meanwhile. The match is stored with
                    // ActivityModel.put for later lookups.
                    if (streamStatus != null && liveActivity.id.equals(streamStatus.liveActivityId)) {
                        ActivityModel.put(liveActivity);
                        Intent intent = new Intent(ActivityUI.this, ActivityUI.class);
                        intent.putExtra("activity_model", liveActivity);
                        startActivity(intent);
                        finish();
                    } else {
                        showShortToast(R.string.no_activity_in);
                    }
                } else {
                    showShortToast(R.string.no_activity);
                }
                dismissActivityDialog();
            }

            @Override
            public void onError(ApiResponse resp) {
                showShortToast(R.string.get_activity_failed);
                dismissActivityDialog();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    protected void onDestroy() {
        // Stops the player, ends the loading tick and the controller timer, and drops the event,
        // observer and WeChat registrations.
        super.onDestroy();
        if (mPlayerManager != null) {
            mPlayerManager.stopPlay();
            mPlayerManager = null;
        }
        // Shutting the scheduler down stops further loading ticks.
        scheduledExecutorService.shutdown();
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(ActivityUI.this);
        StreamStatusObserver.unregister();
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
        System.gc();
    }

    //有无连接过蓝牙盒子
    protected void noDeviceHistory() {
        //检测有无已连接的盒子
        if (DeviceModel.isConnected()) {
            llConnectDevice.setVisibility(View.GONE);
        } else {
            // Without a connected box the loading panel is hidden and the connect prompt shown;
            // the loading tick also does nothing then.
            llLoadData.setVisibility(View.GONE);
            llConnectDevice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every 600 ms, starting at once, posts a tick to the UI thread. A tick does nothing unless a
     * box is connected; otherwise it updates the recovery link and then the loading panel. Any
     * exception from those two calls is caught and logged on the UI thread.
     */
    private void initLoadingTimer() {
        loadingViewTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (DeviceModel.isConnected()) {
                                showSolution();
                                showLoad();
                            }
                        } catch (Exception e) {
                            Log.d(TAG, e.toString());
                        }

                    }
                });
            }
        };
        // At a fixed rate, ticks fall due 0, 600, 1200 ms and so on after scheduling.
        scheduledExecutorService.scheduleAtFixedRate(loadingViewTask, 0, 600, TimeUnit.MILLISECONDS);
    }

    /**
     * Times how long the loading panel has been visible. The first tick that sees it stores the
     * time; later ticks show the recovery link once the whole seconds elapsed exceed 18. At 18,999
     * ms the quotient is 18 and nothing happens; at 19,000 ms it is 19 and the link appears. A
     * hidden panel hides the link and resets the timer to 0.
     */
    public void showSolution() {
        if (llLoadData.isShown()) {
            if (loadViewRecordTime == 0) {
                loadViewRecordTime = System.currentTimeMillis();
            } else {
                if ((System.currentTimeMillis() - loadViewRecordTime) / 1000 > 18) {
                    tvRecovery.setVisibility(View.VISIBLE);
                }
            }
        } else {
            tvRecovery.setVisibility(View.GONE);
            loadViewRecordTime = 0;
        }
    }

    /**
     * Phase 1 (isFirstLoad): the panel is shown and dots 0, 1, 2 light on three ticks. The fourth
     * tick, 1800 ms after the first, resets the counter and ends phase 1. Phase 2, without fresh
     * data: the status is cleared and the dots keep cycling. Phase 2, with fresh data right after
     * waitStatus (waitCountTime 6): that status is cleared once more and the marker drops to 3. So
     * the panel hides only on a later tick, after another status event has arrived.
     */
    public void showLoad() {
        if (isFirstLoad) {
            if (!llLoadData.isShown()) {
                llLoadData.setVisibility(View.VISIBLE);
                llLoadData.startAnimation(animationPopIn);
            }
            if (currentCountTime >= 3) {
                currentCountTime = 0;
                isFirstLoad = false;
            } else {
                for (int i = 0; i < loadViewArray.length; i++) {
                    if (i == currentCountTime) {
                        loadViewArray[i].setBackground(draTwo);
                    } else {
                        loadViewArray[i].setBackground(draOne);
                    }
                }
                currentCountTime++;
            }
        } else {
            // With stale or cleared status, waitStatus shows the panel, blanks the figures and
            // drops streamStatus on every such tick, so isNewData stays false until the next event
            // arrives.
            if (!isNewData()) {
                waitStatus();
                // Wraps the dot index back to 0 before it can reach the array length of 3.
                if (currentCountTime >= 3) {
                    currentCountTime = 0;
                    isFirstLoad = false;
                }
                for (int i = 0; i < loadViewArray.length; i++) {
                    if (i == currentCountTime) {
                        loadViewArray[i].setBackground(draTwo);
                    } else {
                        loadViewArray[i].setBackground(draOne);
                    }
                }
                currentCountTime++;
            } else {
                if (waitCountTime == 6) {
                    waitStatus();
                    waitCountTime = 3;
                } else {
                    // Fresh data with no pending wait hides the panel with the pop-out animation.
                    if (llLoadData.isShown()) {
                        llLoadData.setVisibility(View.GONE);
                        llLoadData.startAnimation(animationPopOut);
                    }
                }
            }
        }
    }

    /**
     * Data counts as fresh when a status is held and the last event is at most 3 whole seconds
     * old: 3,999 ms gives 3 and counts, 4,000 ms gives 4 and does not. Both event handlers stamp
     * lastDataTime.
     */
    public boolean isNewData() {
        if (streamStatus != null && ((System.currentTimeMillis() - lastDataTime) / 1000) <= 3) {
            Log.d(TAG, ((System.currentTimeMillis() - lastDataTime) / 1000) + "   " + lastDataTime);
            return true;
        }
        return false;
    }

    // 刷新蓝牙盒子状态
    protected void refreshBoxStatus(BoxStatus boxStatus) {
        Log.d("DeviceStatusObserver", "refreshBoxStatus:" + boxStatus);
        // Passes the box's network speed along with the stream status; a box status without a
        // stream status changes nothing on screen.
        if (boxStatus != null && boxStatus.streamStatus != null)
            refreshStreamStatus(boxStatus.streamStatus, boxStatus.netStatus.netSpeed);
    }

    /**
     * 刷新直播盒子状态
     *
     * @param streamStatus 直播盒子状态
     * @param netSpeed     网速
     */
    protected void refreshStreamStatus(StreamStatus streamStatus, String netSpeed) {
        // A null status only blanks the figures and shows the start button.
        if (streamStatus == null) {
            resetStatus();
            tvPlayState.setBackground(ContextCompat.getDrawable(this, R.drawable.push_start_selector));
        } else {
            // Channel id and encoding level follow every status, even one for another activity.
            channelId = streamStatus.channelId;
            Log.d(TAG, "stream status:" + streamStatus.streamText + ", id:" + streamStatus.liveActivityId);
            encodingSizeLevel = streamStatus.encodingSizeLevel;
            setQuality(encodingSizeLevel);

            // The branches below test the field streamStatus, not this parameter, so callers must
            // assign the field first, as both event handlers do.
            if (isPreparing()) {
                tvTip.setText(getString(R.string.state_preparing));
            } else if (isStreamingNotCurrent()) {
                // Another activity is live: its title is shown underlined, and toLiveActivity
                // follows it when tapped.
                llHasLive.setVisibility(View.VISIBLE);
                tvLiveName.setText(streamStatus.liveActivityTitle.trim());
                tvLiveName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            } else if (isStreamingCurrent()) {
                tvUnitBitrate.setVisibility(View.VISIBLE);
                tvUnitFps.setVisibility(View.VISIBLE);
                tvUnitSpeed.setVisibility(View.VISIBLE);
                tvBitrate.setText(streamStatus.totalAVBitrate);
                tvFPS.setText(streamStatus.videoFps);
                // The stream status event passes null here, which leaves the speed text as it was.
                setNetSpeed(netSpeed);
                // State 3 shows the stop button; any other state for this activity stops playback
                // and blanks the figures.
                if (isStreaming()) {
                    tvPlayState.setBackground(ContextCompat.getDrawable(this, R.drawable.push_stop_selector));
                    tvPlayPause.setVisibility(View.GONE);
                    tvPlayPause.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_play_pause_selector));
                } else {
                    //没开始就把播放停止这里
                    stopPlayer();
                    resetStatus();
                }
                // setTip runs after resetStatus, which empties tvTip, so the state text is what
                // remains.
                setTip(streamStatus.state);
            } else {
                resetStatus();
            }
        }
    }

    /**
     * 设置消息提示文字
     *
     * @param state 状态
     */
    private void setTip(int state) {
        // reportLiveStart runs first, so any status for this activity can trigger the pending
        // start report. READY, SHUTDOWN and any unlisted state share the empty-state text.
        reportLiveStart(state);
        switch (state) {
            case State.READY:
                tvTip.setText(getString(R.string.state_null));
                break;
            case State.SHUTDOWN:
                tvTip.setText(getString(R.string.state_null));
                break;
            case State.TORCH_INFO:
                tvTip.setText(getString(R.string.state_torch_info));
                break;
            case State.SENDING_BUFFER_EMPTY:
                tvTip.setText(getString(R.string.state_sending_buffer_empty));
                break;
            case State.SENDING_BUFFER_FULL:
                tvTip.setText(getString(R.string.state_sending_buffer_full));
                break;
            case State.CAMERA_SWITCHED:
                tvTip.setText(getString(R.string.state_camera_switched));
                break;
            case State.IOERROR:
                tvTip.setText(getString(R.string.state_ioerror));
                break;
            case State.PREPARING:
                tvTip.setText(getString(R.string.state_preparing));
                break;
            case State.STREAMING:
                tvTip.setText(getString(R.string.state_streaming));
                break;
            case State.DISCONNECTED:
                tvTip.setText(getString(R.string.state_disconnected));
                break;
            case State.CONNECTING:
                tvTip.setText(getString(R.string.state_connecting));
                break;
            case State.UNKNOWN:
                tvTip.setText(getString(R.string.state_unknown));
                break;
            case State.CONNECTION_TIMEOUT:
                tvTip.setText(getString(R.string.state_connection_timeout));
                break;
            case State.NETBLOCKING:
                tvTip.setText(getString(R.string.state_net_blocking));
                break;
            case State.SENDING_BUFFER_HAS_FEW_ITEMS:
                tvTip.setText(getString(R.string.state_sending_buffer_has_few_items));
                break;
            case State.SENDING_BUFFER_HAS_MANY_ITEMS:
                tvTip.setText(getString(R.string.state_sending_buffer_has_many_items));
                break;
            case State.NO_SUPPORTED_PREVIEW_SIZE:
                tvTip.setText(getString(R.string.state_no_supported_preview_size));
                break;
            case State.AUDIO_RECORDING_FAIL:
                tvTip.setText(getString(R.string.state_audio_recording_fail));
                break;
            case State.OPEN_CAMERA_FAIL:
                tvTip.setText(getString(R.string.state_open_camera_fail));
                break;
            case State.NO_NV21_PREVIEW_FORMAT:
                tvTip.setText(getString(R.string.state_no_nv21_preview_format));
                break;
            case State.INVALID_STREAMING_URL:
                tvTip.setText(getString(R.string.state_invalid_streaming_url));
                break;
            default:
                tvTip.setText(getString(R.string.state_null));
                break;
        }
    }

    /**
     * Puts the panel back to its idle look: start button, no pause button, hidden units, dash
     * placeholders and an empty tip. waitStatus and several refresh branches call it.
     */
    public void resetStatus() {
        tvPlayState.setBackground(ContextCompat.getDrawable(this, R.drawable.push_start_selector));
        tvPlayPause.setVisibility(View.GONE);
        tvUnitBitrate.setVisibility(View.GONE);
        tvUnitFps.setVisibility(View.GONE);
        tvUnitSpeed.setVisibility(View.GONE);
        tvNetSpeed.setText("——");
        tvBitrate.setText("——");
        tvFPS.setText("——");
        tvTip.setText("");
    }

    /**
     * Levels 1 to 4 map to the four quality labels; 0 or any other value leaves the label
     * unchanged.
     */
    public void setQuality(int encodingSizeLevel) {
        switch (encodingSizeLevel) {
            case 0:
                break;
            case 1:
                tvQuality.setText("标清");
                break;
            case 2:
                tvQuality.setText("高清");
                break;
            case 3:
                tvQuality.setText("超清");
                break;
            case 4:
                tvQuality.setText("蓝光");
                break;
        }
    }

    /**
     * Takes a byte count as a decimal string. 5000 becomes 5000 / 1024 = 4 by long division and is
     * shown as 4 KB. 2000000 becomes 1953 KB, which exceeds 1024, so it is shown as 1953 / 1024.0
     * = 1.907, formatted 1.91 MB. Exactly 1024 KB stays in KB because the second test is strict.
     * Non-numeric text throws NumberFormatException from Long.parseLong; null leaves everything
     * unchanged.
     */
    private void setNetSpeed(String netSpeed) {
        if (netSpeed != null) {
            DecimalFormat decimalFormat;
            long speed = Long.parseLong(netSpeed);
            tvUnitSpeed.setText(getString(R.string.unit_b));
            if (speed >= 1024) {
                speed = speed / 1024;
                decimalFormat = new DecimalFormat("###");
                netSpeed = decimalFormat.format(speed);
                tvUnitSpeed.setText(getString(R.string.unit_kb));
            }
            if (speed > 1024) {
                decimalFormat = new DecimalFormat("###.00");
                netSpeed = decimalFormat.format(speed / 1024.0);
                tvUnitSpeed.setText(getString(R.string.unit_mb));
            }
            tvNetSpeed.setText(netSpeed);
        }
    }

    /**
     * 获取直播流
     */
    private void getLiveStream(final boolean isForPlay) {
        final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        // 如果是已经获取过直播流，直接从本地获取
        if (DBManager.getInstance(this).selectByPrimaryKey("activityTable", "activityId", activityModel.id)) {
            // The local path sets only streamJson and liveStream; paid, liveStreamId and the
            // counts keep whatever they held before.
            Cursor cursor = DBManager.getInstance(this).selectByFieldKey("activityTable", "activityId", activityModel.id);
            // With no matching row the previous stream data stays in place.
            if (cursor.moveToFirst()) {
                streamJson = cursor.getString(cursor.getColumnIndex("streamJson"));
                liveStream = gson.fromJson(streamJson, LiveStream.class);
            }
            cursor.close();
            if (isForPlay) {
                startLiveStream();
            }
        } else {
            // On the network path the fields are set on the UI thread when the call succeeds, and
            // startLiveStream follows when isForPlay is true.
            Api.get().getLivestream(activityModel.id, new ApiResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dismissDialog();
                }

                @Override
                public void onSuccess(final ApiResponse resp) {
                    Log.e(TAG, "getLivestream onSuccess");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            streamJson = resp.getString("streamJson");
                            try {
                                JSONObject ls = new JSONObject(resp.getString("ls"));
                                // A JSONException stops at the failing key and leaves the later
                                // fields unchanged; liveStream is still parsed below.
                                paid = ls.getString("paid");
                                trafficType = resp.getInt("type");
                                onlineNum = resp.getInt("onlineNum");
                                liveStreamId = ls.getString("id");
                                Log.e(TAG, "直播id:" + liveStreamId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            liveStream = gson.fromJson(streamJson, LiveStream.class);
                            if (isForPlay) {
                                startLiveStream();
                            }
                        }
                    });
                }

                @Override
                public void onError(ApiResponse resp) {
                    // Code -1 on a plain refresh shows the payment prompt; any other error, or an
                    // error while starting, hides it.
                    if (resp.code == -1 && !isForPlay) {
                        llNoPay.setVisibility(View.VISIBLE);
                    } else {
                        llNoPay.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onComplete() {
                    dismissDialog();
                }
            });
        }
    }

    /**
     * A stream held in the local table always goes through getLiveStream(true), which reads the
     * table and starts. Otherwise a streamJson from an earlier fetch starts at once if the server
     * id is known, and with no streamJson the stream is fetched first. For example, once the fetch
     * from onResume has succeeded, a tap on start goes straight to startLiveStream.
     */
    private void prepareStart() {
        if (DBManager.getInstance(this).selectByPrimaryKey("activityTable", "activityId", activityModel.id)) {
            streamJson = null;
        }
        if (streamJson != null) {
            if (liveStreamId != null) {
                setLoadingTextAndShow(getString(R.string.get_stream));
                startLiveStream();
            } else {
                showShortToast("直播id为空,无法开始直播");
            }
        } else {
            getLiveStream(true);
        }
    }

    /**
     * Sends the chosen level to the box without showing a loading dialog. While streaming, the
     * success toast asks the user to end and restart the stream; the label is updated either way.
     */
    private void setProFile(final int encodingSizeLevel) {
        StreamingProfileRequest req = new StreamingProfileRequest(encodingSizeLevel);
        // Stored so that cancelling the loading dialog can drop this request's listener.
        currentReqID = req.reqId;
        CommandSender.sendCommand(req, new CommandSender.CommandRequestListener() {
            @Override
            public void onSuccess(CommandResponse resp) {
                ActivityUI.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isStreaming()) {
                            showShortToast("设置清晰度成功，请结束当前直播并重新开始。");
                        } else {
                            showShortToast("设置清晰度成功");
                        }
                        setQuality(encodingSizeLevel);
                        dismissDialog();
                    }
                });
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "setProFile onError");
                showShortToast(message);
                dismissDialog();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "setProFile onCancel");
                dismissDialog();
            }
        });
    }

    /**
     * If another activity is live on the box, only a prompt is shown. If this activity is live,
     * the typed confirmation comes before stopping. Otherwise a start is prepared.
     */
    private void onClickStartLivestream() {
        if (isStreaming() && !isStreamingCurrent()) {
            Dialog promptDialog = CustomDialogFactory.createPromptDialog(this, getString(R.string.please_stop_first), false);
            promptDialog.show();
        } else if (isStreaming()) {
            showConfirmDialog();
        } else {
            prepareStart();
        }
    }

    /**
     * Checks again that the box is idle, since the status may have changed since the tap.
     * startTime is in seconds: an activity that began 16 hours ago gives 57,600,000 ms, over the
     * limit, so the start is refused; a start time in the future gives a negative value and
     * passes.
     */
    private void startLiveStream() {
        //检测设备是否正在推流
        if (isStreaming()) {
            Toast.makeText(this, getString(R.string.device_streaming), Toast.LENGTH_LONG).show();
            dismissDialog();
        } else {
            long time = System.currentTimeMillis() - activityModel.startTime * 1000L;
            if (time > TIME_LIMIT) {
                // 直播时长不能超过15个小时
                Toast.makeText(this, getString(R.string.time_tip), Toast.LENGTH_LONG).show();
                dismissDialog();
            } else {
                setLoadingTextAndShow(getString(R.string.start_play));
                // waitStatus before sending shows the loading panel and drops the old status, so
                // the screen waits for the box's next report.
                waitStatus();
                String pushUrl = liveStream.getPushUrl();
                StartLivestreamCommandRequest req = new StartLivestreamCommandRequest(streamJson, activityModel.id,
                        activityModel.title, activityModel.imageName, pushUrl);
                currentReqID = req.reqId;
                CommandSender.sendCommand(req, new CommandSender.CommandRequestListener() {
                    @Override
                    public void onSuccess(CommandResponse cmdResponse) {
                        // The server is told later, when a state-3 status arrives (see
                        // reportLiveStart).
                        isStartSuccess = true;
                        dismissDialog();
                    }

                    @Override
                    public void onError(String message) {
                        if (!TextUtils.isEmpty(message))
                            showShortToast(message);
                        dismissDialog();
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "onCancel");
                        dismissDialog();
                    }
                });
            }
        }
    }

    /**
     * Puts the screen into waiting mode: sets waitCountTime to 6, shows the loading panel if
     * hidden, blanks the figures and drops streamStatus, so isNewData is false until the next
     * event.
     */
    public void waitStatus() {
        waitCountTime = 6;
        if (!llLoadData.isShown()) {
            llLoadData.setVisibility(View.VISIBLE);
            llLoadData.startAnimation(animationPopIn);
        }
        resetStatus();
        streamStatus = null;
    }

    /**
     * waitStatus runs before the stop is sent, so the loading panel shows until the box reports
     * its new state. On success StatusMonitor is told the user closed the stream, and the stop is
     * reported to the server.
     */
    private void stopLiveStream() {
        waitStatus();
        Log.d("stopLiveStream", "stopLiveStream");
        setLoadingTextAndShow(getString(R.string.stop_play));

        StopLivestreamCommandRequest req = new StopLivestreamCommandRequest();
        currentReqID = req.reqId;
        CommandSender.sendCommand(req, new CommandSender.CommandRequestListener() {
            @Override
            public void onSuccess(CommandResponse resp) {
                StatusMonitor.getInstance(ActivityUI.this).userClose();
                Log.d(TAG, "stopLiveStream onSuccess");
                isStopSuccess = true;
                reportLiveStop();
                dismissDialog();
            }

            @Override
            public void onError(String message) {
                Log.d("stopLiveStream", "onError");
                if (!TextUtils.isEmpty(message))
                    showShortToast(message);
                dismissDialog();
            }

            @Override
            public void onCancel() {
                Log.d("stopLiveStream", "onCancel");
                dismissDialog();
            }
        });
    }

    /**
     * A new dialog and adapter are built on every call, but the dialog is shown only when
     * shareDialogState says none is open.
     */
    private void createShareIconDialog(final String url) {
        LayoutInflater inflaters = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflaters.inflate(R.layout.dialog_share_icon, parent, false);
        final Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel);
        final GridView gridViewShare = (GridView) view.findViewById(R.id.gridview_share);
        IconGridAdapter adapterForGrid = new IconGridAdapter(this, iconList, nameList, ContextCompat.getColor(this, R.color.gray), 16);
        gridViewShare.setAdapter(adapterForGrid);
        final Dialog shareDialog = CustomDialogFactory.CreateDialogBottom(this, view, true);
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                shareDialogState = true;
            }
        });
        if (shareDialogState) {
            shareDialog.show();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                }
            });
            gridViewShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                    // A null or empty URL shows an error toast; the dialog closes either way.
                    if (url != null && url.compareTo("") != 0) {
                        // startTime is in seconds, hence × 1000L before it is formatted as
                        // month/day hour:minute.
                        String content = "直播时间:" + DateFormat.format("MM/dd HH:mm", activityModel.startTime * 1000L).toString() + "示例直播（live.example）提供技术支持";
                        sendShareUrl(position, url, content);
                    } else {
                        CommonAPI.getInstance().showToastMsg(ActivityUI.this, getString(R.string.get_share_url_error));
                    }
                    shareDialog.cancel();
                }
            });
            shareDialogState = false;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发送分享链接
     *
     * @param position 点击位置
     * @param shareUrl 分享链接
     * @param content  需要分享的文字
     */
    private void sendShareUrl(int position, String shareUrl, String content) {
        String title = activityModel.title;
        switch (position) {
            case SHARE_TYPE_WEIXIN:
                // Sharing to a chat needs the WeChat app installed.
                if (!wxApi.isWXAppInstalled()) {
                    showLongToast(getString(R.string.circle_of_friends_error));
                    return;
                }
                wechatShare(/*WEIXIN*/0, shareUrl, title, content);
                break;
            case SHARE_TYPE_CIRCLE:
                // The timeline share checks only the supported API level.
                if (wxApi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                    showLongToast(getString(R.string.weixin_error));
                    return;
                }
                wechatShare(/*TIMELINE*/1, shareUrl, title, content);
                break;
            case SHARE_TYPE_COPY:
                // With a channel id, the copied link points at the channel page instead of
                // shareUrl; the WeChat shares always use shareUrl.
                boolean isAgora = !TextUtils.isEmpty(channelId);
                if (isAgora) {
                    shareUrl = AGORA_URL + channelId;
                }
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("url", shareUrl));
                CommonAPI.getInstance().showToastMsg(this, getString(R.string.copy_success));
                break;
        }
    }

    /**
     * 微信或朋友圈分享
     *
     * @param wxScene  微信或微信朋友圈
     * @param shareUrl 分享链接
     * @param title    分享标题
     * @param content  需要分享的内容
     */
    private void wechatShare(int wxScene, String shareUrl, String title, String content) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = content;
        msg.mediaObject = webpage;
        // The bundled image is scaled to a 128 × 128 thumbnail, and the full-size bitmap is
        // recycled.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_big);
        Bitmap bitmapThumb = Bitmap.createScaledBitmap(thumb, 128, 128, true);
        thumb.recycle();
        msg.setThumbImage(bitmapThumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // Scene 0 sends to a chat and 1 to the timeline, as passed by sendShareUrl.
        req.scene = wxScene;
        wxApi.sendReq(req);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * 结束直播确认dialog
     */
    private void showConfirmDialog() {
        // Built once and reused; its listeners work through the fields edtConfirm and
        // confirmDialog.
        if (confirmDialog == null) {
            LayoutInflater inflaters = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflaters.inflate(R.layout.dialog_stop_livestream, parent, false);
            confirmDialog = CustomDialogFactory.createConfirmDialog(this, view, false);
            tvMessage = (TextView) view.findViewById(R.id.tv_message);
            tvMessage.setText("请输入“示例”停止直播");
            edtConfirm = (EditText) view.findViewById(R.id.edt_confirm);
            Button btnOK = (Button) view.findViewById(R.id.dialog_ok);
            Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the exact prompt word stops the stream; the input is cleared after each
                    // OK press, right or wrong.
                    if (edtConfirm.getText().toString().equals("示例")) {
                        confirmDialog.cancel();
                        stopLiveStream();
                    } else {
                        showShortToast("输入错误");
                    }
                    edtConfirm.setText("");
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.cancel();
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * 显示loading dialog
     */
    private void showLoadingDialog() {
        // Built once on first use and reused; tvSubText is pointed at its subtext at that moment.
        if (loadingDialog == null) {
            LayoutInflater inflaters = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflaters.inflate(R.layout.dialog_cancel_progress, parent, false);
            loadingDialog = CustomDialogFactory.createProgressDialog(this, view, false, new CustomDialogFactory.DialogCancelListener() {
                @Override
                public void onCancelDismiss() {
                    // cancel the operation which triggers the loading dialog.
                    CommandSender.removeListener(currentReqID);

                }
            });
            tvSubText = (TextView) view.findViewById(R.id.tv_subtext);
        }
        loadingDialog.show();
    }

    /**
     * Shows the loading dialog first, which also binds tvSubText, then puts the text under the
     * spinner.
     */
    private void setLoadingTextAndShow(String context) {
        showLoadingDialog();
        if (tvSubText != null) {
            tvSubText.setVisibility(View.VISIBLE);
            tvSubText.setText(context);
        }
    }

    /**
     * Posts to the UI thread, so command and network callbacks can call it from any thread;
     * nothing happens before the loading dialog has been built.
     */
    private void dismissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
            }
        });
    }

    /**
     * Posts to the UI thread like dismissDialog, but closes the activity lookup dialog.
     */
    public void dismissActivityDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivityDialog != null) {
                    mActivityDialog.cancel();
                }
            }
        });
    }

    /**
     * 设置分享图标和图标名称数据
     */
    private void getShareRes() {
        iconList = new ArrayList<>();
        //用obtain去创建TypedArray
        TypedArray ar = getResources().obtainTypedArray(R.array.share_icons);
        int len = ar.length();
        for (int i = 0; i < len; i++) {
            iconList.add(ar.getResourceId(i, 0));
        }
        nameList = new ArrayList<>();
        String[] items = getResources().getStringArray(R.array.share_name);
        Collections.addAll(nameList, items);
        //释放掉创建的TypedArray
        ar.recycle();
    }

    /**
     * 获取画质资源
     */
    private void getNiceSpinnerRes() {
        // Quality labels for the grid, in the level order that setProFile derives as position + 1.
        qualityList = new ArrayList<>();
        String[] items = getResources().getStringArray(R.array.play_resolution);
        Collections.addAll(qualityList, items);
    }

    /**
     * 设置播放窗大小
     */
    private void setTopLayoutHeight() {
        // Sizes the player frame to 16:9 of the screen width in integer steps: a width of 1080
        // gives 1080 / 16 = 67, times 9 = 603 pixels. flTop's layout params must be LinearLayout
        // ones, or the cast fails.
        int screenWidth = getScreenWidth();
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) flTop.getLayoutParams();
        linearParams.height = (screenWidth / 16) * 9;
        flTop.setLayoutParams(linearParams);
    }

    /**
     * 获取屏幕宽度
     *
     * @return 返回当前窗口宽度
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean overrided = false;
        // Back in landscape returns to portrait and shows the header instead of leaving the
        // screen, and the method then returns false. Other keys, and back in portrait, go to the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rlTopTitle.setVisibility(View.VISIBLE);
        } else {
            overrided = super.onKeyDown(keyCode, event);
        }
        return overrided;
    }

    /**
     * Both connection events post empty tasks, so they change nothing on this screen.
     */
    @Subscribe
    public void onEvent(BTConnectionLostEvent evt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Subscribe
    public void onEvent(BTConnectionConnectedEvent evt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Subscribe
    public void onEvent(final StreamStatusChangeEvent evt) {
        // Null statuses are dropped. On the UI thread the event stamps lastDataTime and stores the
        // status before refreshStreamStatus, which reads that field; net speed is passed as null,
        // so its text is left alone.
        if (evt.streamStatus != null) {
            Log.d(TAG, "Got StreamStatusChangeEvent:" + evt.streamStatus.toJson());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastDataTime = System.currentTimeMillis();
                    streamStatus = evt.streamStatus;
                    StatusMonitor.getInstance(ActivityUI.this).setState(evt.streamStatus.state);
                    refreshStreamStatus(evt.streamStatus, null);
                }
            });
        }
    }

    @Subscribe
    public void onEvent(final BoxStatusChangeEvent evt) {
        // Stores the box's stream status even when it is null; lastDataTime is stamped anyway, but
        // isNewData then reports no fresh data because it needs a held status.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("DeviceStatusObserver", "数据刷新 onEvent");
                lastDataTime = System.currentTimeMillis();
                streamStatus = evt.boxStatus.streamStatus;
                refreshBoxStatus(evt.boxStatus);
            }
        });
    }

    /**
     * 上传直播开始
     */
    public void reportLiveStart(int state) {
        // The flag is cleared before the id check, so each successful start leads to exactly one
        // report or one toast.
        if (state == State.STREAMING && isStartSuccess) {
            isStartSuccess = false;
            if (liveStreamId == null) {
                showShortToast("直播id为空");
            } else {
                Api.get().startLive(liveStreamId, new ApiResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    }

                    @Override
                    public void onSuccess(ApiResponse resp) {
                        if (!TextUtils.isEmpty(resp.getString("message")))
                            showShortToast(resp.getString("message"));
                    }

                    @Override
                    public void onError(ApiResponse resp) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }

        }
    }

    /**
     * 上传直播结束
     */
    public void reportLiveStop() {
        // Called straight after the stop command succeeds. The flag is cleared before the request,
        // so the server hears about the stop only once. Without a live stream id (a stream from
        // the local table) nothing is reported, as on the start path.
        if (isStopSuccess && liveStreamId != null) {
            isStopSuccess = false;
            Api.get().stopLive(liveStreamId, new ApiResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                }

                @Override
                public void onSuccess(ApiResponse resp) {
                    if (!TextUtils.isEmpty(resp.getString("message")))
                        showShortToast(resp.getString("message"));
                }

                @Override
                public void onError(ApiResponse resp) {
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    private void startPlayVideo() {
        // A channel id sends playback to ChannelPlayerActivity; otherwise the built-in player
        // plays liveStream's URL, which the play button has already checked.
        if (!TextUtils.isEmpty(channelId)) {
            Intent intent = new Intent();
            intent.putExtra("channelId", channelId);
            intent.setClass(this, ChannelPlayerActivity.class);
            startActivity(intent);
        } else {
            Log.e(TAG, liveStream.getPlayUrl());
            startPlayer();
        }
    }
}
