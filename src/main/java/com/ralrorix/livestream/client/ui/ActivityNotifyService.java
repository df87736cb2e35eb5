/*
 * Subscribes to the paired box's status and turns each value into a single notification.
 * onStartCommand attaches boxStatusValueListener to the device's status node and draws once. Each
 * status value is parsed into a ClientBoxStatus, kept in static fields and drawn by
 * showCustomNotify. After that, lastStreamStatus takes the new stream status, so isNewData
 * compares each status with the one before it. The drawing reads DeviceModel for connection and
 * address. While streaming, it looks up the live activity in ActivityModel and fetches it through
 * Api when it is absent. A tap opens ActivityUI with that activity when it is known while
 * streaming, and MainActivityUI otherwise.
 */
package com.ralrorix.livestream.client.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.telteria.client.DataSnapshot;
import com.telteria.client.ValueEventListener;
import com.telteria.client.Telteria;
import com.telteria.client.TelteriaError;
import com.ralrorix.common.State;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.GlobalKey;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.livestream.client.model.ClientBoxStatus;
import com.ralrorix.livestream.client.model.DeviceModel;
import com.ralrorix.livestream.client.net.TelteRiaFactory;
import com.ralrorix.model.NetStatus;
import com.ralrorix.model.StreamStatus;
import com.ralrorix.net.Api;
import com.ralrorix.net.ApiResponse;
import com.ralrorix.net.handler.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Keeps one status notification (id 2) for the paired box, redrawn from the Telteria "status" node
 * under the device's Bluetooth address.
 */
public class ActivityNotifyService extends Service {
    /**
     * Static, so the last status outlives a service instance within the process, and a fresh start
     * draws from it at once.
     */
    private static ClientBoxStatus mBoxStatus;
    private static StreamStatus streamStatus;
    /**
     * Activity put into the tap intent while streaming. It is null when not streaming or not yet
     * known.
     */
    private ActivityModel liveActivity;
    private Telteria boxStatusDog;
    private BluetoothDevice device;
    public static final int UPDATE_SW_NOTIFY_ID = 1;
    private long lastDataTime;
    private Intent resultIntent;
    /**
     * Stream status from the last redraw, which isNewData compares with the new one. As an
     * instance field it starts null in each new service.
     */
    private StreamStatus lastStreamStatus;
    public static final String TAG = "ActivityNotifyService";
    private Bitmap btm;
    private NotificationManager mNotificationManager;
    private Context mContext;
    NotificationCompat.Builder mBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on every start. With a paired device it subscribes to that device's status node, in
     * place of an earlier start's subscription, then draws the notification at once from the
     * stored state.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // On each start, rebuilds the large-icon bitmap used by showCustomNotify and the
        // NotificationManager used by clearNotify.
        initNotify();
        if (boxStatusDog != null) {
            boxStatusDog.removeEventListener(boxStatusValueListener);
        }
        device = DeviceModel.getBluetoothDevice();
        if (device!=null){
            boxStatusDog = TelteRiaFactory.getTelteRia("status",device.getAddress());
            boxStatusDog.addValueEventListener(boxStatusValueListener);
        }

        showCustomNotify();
        mContext = this;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops redraws once the service ends. The posted notification itself is not cancelled
        // here.
        if (boxStatusDog != null) {
            boxStatusDog.removeEventListener(boxStatusValueListener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**初始化Builder*/
    private void initNotify(){

        btm = BitmapFactory.decodeResource(getResources(),R.mipmap.ralrorix_icon);
        mNotificationManager = (NotificationManager)getSystemService
                (Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setWhen(System.currentTimeMillis())
        .setContentIntent(getDefaultIntent(0))
        .setPriority(Notification.PRIORITY_DEFAULT)
        .setOngoing(false)
        .setSmallIcon(R.mipmap.ralrorix_icon);
    }

    /**获取默认的pendingIntent
     * @param flags PendingIntent 标志
     */
    public PendingIntent getDefaultIntent(int flags){
        // Wraps an empty Intent with request code 1, and the flags go straight to
        // PendingIntent.getActivity.
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }

    /**
     * 关闭通知
     */
    public void clearNotify(int notifyId){
        mNotificationManager.cancel(notifyId);
    }

    /**
     * 自定义通知栏
     *
     */
    private void showCustomNotify() {

        // A new builder on each redraw, so no title or text carries over from the previous
        // notification.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notify_small_state);
        // normal notification
        mBuilder.setTicker("New message");
        mBuilder.setLargeIcon(btm);

        // Three cases. When not connected, a no-device text is shown. When connected with fresh
        // status, stream or network detail is shown. When connected with stale or first status,
        // device_break is shown.
        if (DeviceModel.isConnected()){
            if(DeviceModel.getBluetoothDevice()!=null && !isStreaming()) {
                // The title is the box string, an underscore, then the fourth to sixth
                // colon-separated parts of the address joined together. Fewer than six parts give
                // the box string alone.
                String[] deviceSplit = DeviceModel.getBluetoothDevice().getAddress().split(":");
                if (deviceSplit != null && deviceSplit.length > 5) {
                    mBuilder.setContentTitle(getString(R.string.box) + "_" + deviceSplit[3] + deviceSplit[4] + deviceSplit[5]);
                }else {
                    mBuilder.setContentTitle(getString(R.string.box));
                }
            }
            // Only a status close in time to the previous one is drawn as live data.
            if (isNewData()){
                if(isStreaming()){
                    // A cached activity is used at once. Otherwise a fetch starts, this redraw's
                    // tap falls back to MainActivityUI, and a later redraw finds the activity in
                    // the ActivityModel store.
                    liveActivity = ActivityModel.get(streamStatus.liveActivityId);
                    if (liveActivity == null ) {
                        getActivityModel();
                    }
                    mBuilder.setContentTitle(getString(R.string.activity_in)+streamStatus.liveActivityTitle);
                    setTip(streamStatus,mBuilder);
                }else {
                    liveActivity = null;
                    if (mBoxStatus != null) {
                        NetStatus netStatus = mBoxStatus.netStatus;

                        setPhoneSignal(netStatus.phoneSignal, netStatus.netSpeed, mBuilder);
                    }else {
                        mBuilder.setContentText(getString(R.string.device_break));
                    }
                }

            }else {
                // Stale or first status: the text is device_break even though connected, and a
                // six-part address still sets the box title.
                liveActivity = null;
                if(DeviceModel.getBluetoothDevice() != null ) {
                    String[] deviceSplit = DeviceModel.getBluetoothDevice().getAddress().split(":");

                    if (deviceSplit!=null && deviceSplit.length > 5) {
                        mBuilder.setContentTitle(getString(R.string.box) + "_" + deviceSplit[3] + deviceSplit[4] + deviceSplit[5]);
                    }
                }
               mBuilder.setContentText(getString(R.string.device_break));
            }
        }else{
            mBuilder.setContentTitle(getString(R.string.box));
            mBuilder.setContentText(getString(R.string.no_device));
        }

        // ActivityUI opens only while streaming with the activity known, and the activity goes in
        // the activity_model extra.
        if (isStreaming() && liveActivity != null) {
            resultIntent = new Intent(this, ActivityUI.class);
            resultIntent.putExtra("activity_model", liveActivity);
        }else {
            resultIntent = new Intent(this, MainActivityUI.class);
        }
        // FLAG_UPDATE_CURRENT with a fixed request code makes the one PendingIntent take this
        // redraw's intent and extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // Auto-cancel removes the notification when tapped, while FLAG_NO_CLEAR keeps it through a
        // clear-all.
        mBuilder.setAutoCancel(true);
        Notification notification = mBuilder.build();
        notification.flags |=Notification.FLAG_NO_CLEAR;


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the same id replaces the previous notification instead of adding another.
        notificationManager.notify(GlobalKey.REFRESH_DEVICE_STATE_NOTIFY_ID, notification);


    }



    /**
     * 直播中，获取activity model
     */


    private synchronized void getActivityModel() {

        // Only sending the request happens under the lock; the answer arrives later. On success,
        // liveActivity is set and cached. Errors and failures are ignored, so the next streaming
        // redraw without a cached activity asks again.
        Api.get().getActivityInfo(streamStatus.liveActivityId, new ApiResponseHandler() {
            @Override
            public void onSuccess(ApiResponse resp) {


                String activityJson = resp.getString("activity");
                final Gson gson = new Gson();

                liveActivity = gson.fromJson(activityJson, ActivityModel.class);
                if (liveActivity != null) {
                    ActivityModel.put(liveActivity);
                }

            }

            @Override
            public void onError(ApiResponse resp) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 通知手机信号
     */
    public void setPhoneSignal(int phoneSignal, String netSpeed,NotificationCompat.Builder mBuilder) {


        String phoneSignalStr = getString(R.string.sign_statu);
        // Signal bands: -50 and -57 are strong, while -80 and -105 are normal because the middle
        // test is reached first. -106 is weak.
        if (phoneSignal >= -57) {
            phoneSignalStr += getString(R.string.strong);
        } else if (phoneSignal >= -105 && phoneSignal <= -57) {
            phoneSignalStr += getString(R.string.normal);
        } else if (phoneSignal <= -105) {
            phoneSignalStr += getString(R.string.weak);
        }

        // netSpeed must parse as a long. Otherwise NumberFormatException is thrown, which the
        // listener's catch logs when the call comes from a status update.
        long speed = Long.parseLong(netSpeed);
        // Speeds under 1024 keep this text, so 500 still shows 0 b/s.
        String speedStr = "0 b/s";
        // Whole KB by integer division: 1536 gives "1 KB". 1048576 gives 1024, which is not above
        // 1024, so it stays "1024 KB". MB keep their fraction: 1572864 gives "1.50 MB".
        if (speed >= 1024) {
            speed = speed / 1024;
            DecimalFormat df = new DecimalFormat("###");
            speedStr = df.format(speed) + " " + getString(R.string.unit_kb);
        }
        if (speed > 1024) {
            DecimalFormat df = new DecimalFormat("###.00");
            speedStr = df.format(speed / 1024.0) + " " + getString(R.string.unit_mb);
        }
        mBuilder.setContentText(phoneSignalStr + "      " + speedStr);
    }
    /**
     * 是否更新直播状态数据
     */
    public boolean isNewData() {
        boolean isNew = false;
        // With no previous or no current status, the current one is stored and false is returned.
        // This means the first status after a start is never drawn as live.
        if (null == lastStreamStatus || null == streamStatus) {
            lastStreamStatus = streamStatus;
        } else {
            // A status older than the previous one is stale, and so is a jump of more than 3000.
            // With a previous time of 10000, a current 12500 is new and 14000 is not.
            if (streamStatus.time < lastStreamStatus.time) {
                Log.d(TAG, "Got expired stream status");
            } else if ((streamStatus.time - lastStreamStatus.time) > 3000) {
                Log.d(TAG, "Got expired stream status: " + Math.abs(streamStatus.time - lastStreamStatus.time));
            } else {
                isNew = true;
            }
        }
        return isNew;
    }
    protected boolean isStreaming() {
        // Streaming needs the text STREAMING and a live activity id; if either is missing, it
        // counts as not streaming.
        return streamStatus != null && "STREAMING".equals(streamStatus.streamText) && streamStatus.liveActivityId != null;
    }

    private ValueEventListener boxStatusValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A null value leaves the stored status and the notification as they were.
            Object value = dataSnapshot.getValue();
            if (value != null) {
                try {
                    // Gson parses the value's string form.
                    String data = value.toString();
                    final Gson gson = new Gson();
                    final ClientBoxStatus boxStatus = gson.fromJson(data, ClientBoxStatus.class);

                    if (boxStatus != null) {
                        lastDataTime = System.currentTimeMillis();
                        // The static fields are replaced before the redraw, so showCustomNotify
                        // and isNewData read this status.
                        mBoxStatus = boxStatus;
                        streamStatus = boxStatus.streamStatus;
                        showCustomNotify();

                        // Set after the redraw, so isNewData in the next redraw compares against
                        // this status.
                        lastStreamStatus = streamStatus;
                    }




                } catch (Throwable th) {
                    // Any parse or drawing error is logged, and the listener stays subscribed.
                    Log.e(TAG, "", th);
                }
            }
        }

        @Override
        public void onCancelled(TelteriaError telteriaError) {

        }


    };

    /**
     * 通知状态
     *
     */

    private void setTip(StreamStatus streamStatus,NotificationCompat.Builder mBuilder) {

        // READY, SHUTDOWN and any unlisted state leave the state_null text.
        String tipStr = getString(R.string.state_null);
        switch (streamStatus.state) {

            case State.PREPARING:
                tipStr = getString(R.string.state_preparing);

                break;
            case State.READY:
                tipStr = getString(R.string.state_null);

                break;
            case State.CONNECTING:
                tipStr = getString(R.string.state_connecting);

                break;
            case State.STREAMING:
                tipStr = getString(R.string.state_streaming);

                break;
            case State.SHUTDOWN:
                tipStr = getString(R.string.state_null);

                break;
            case State.IOERROR:
                tipStr = getString(R.string.state_ioerror);
                break;
            case State.NETBLOCKING:
                tipStr = getString(R.string.state_net_blocking);
                break;
            case State.CAMERA_SWITCHED:
                tipStr = getString(R.string.state_camera_switched);
                break;
            case State.TORCH_INFO:
                tipStr = getString(R.string.state_torch_info);
                break;
            case State.CONNECTION_TIMEOUT:
                tipStr = getString(R.string.state_connection_timeout);
                break;
            case State.SENDING_BUFFER_EMPTY:
                tipStr = getString(R.string.state_sending_buffer_empty);
                break;
            case State.SENDING_BUFFER_FULL:
                tipStr = getString(R.string.state_sending_buffer_full);
                break;
            case State.SENDING_BUFFER_HAS_FEW_ITEMS:
                tipStr = getString(R.string.state_sending_buffer_has_few_items);
                break;
            case State.SENDING_BUFFER_HAS_MANY_ITEMS:
                tipStr = getString(R.string.state_sending_buffer_has_many_items);
                break;
            case State.DISCONNECTED:
                tipStr = getString(R.string.state_disconnected);
                break;
            case State.NO_SUPPORTED_PREVIEW_SIZE:
                tipStr = getString(R.string.state_no_supported_preview_size);
                break;
            case State.AUDIO_RECORDING_FAIL:
                tipStr = getString(R.string.state_audio_recording_fail);
                break;
            case State.OPEN_CAMERA_FAIL:
                tipStr = getString(R.string.state_open_camera_fail);
                break;
            case State.NO_NV21_PREVIEW_FORMAT:
                tipStr = getString(R.string.state_no_nv21_preview_format);
                break;
            case State.INVALID_STREAMING_URL:
                tipStr = getString(R.string.state_invalid_streaming_url);
                break;
            case State.UNKNOWN:
                tipStr = getString(R.string.state_unknown);
                break;
            default:
                mBuilder.setContentText(getString(R.string.state_null));
                    break;

        }
        // The content text is the state text followed by frame rate and bitrate, for example the
        // state text, then 30 fps, then 800 kbps, with wide spacing between them.
        mBuilder.setContentText(tipStr + "      " + streamStatus.videoFps + " fps      " + streamStatus.totalAVBitrate + " kbps");
    }

}
