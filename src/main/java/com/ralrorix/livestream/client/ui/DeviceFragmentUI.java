/*
 * Shows the state of a connected streaming box (Bluetooth link, network speed, signal, Wi-Fi,
 * Ethernet, mobile network and the live activity) and opens the activity or Wi-Fi screens from it.
 * Box statuses arrive as EventBus events. On the UI thread they set lastDataTime and boxStatus and
 * are rendered. A one-second task started in onStart reads the Bluetooth service and, once no
 * status has arrived for ten seconds or more, blanks the fields and clears boxStatus. Tapping the
 * activity row uses a cached ActivityModel for the status's liveActivityId, or fetches it through
 * Api when none is cached.
 */
package com.ralrorix.livestream.client.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.ralrorix.common.State;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.bluetooth.BluetoothClientService;
import com.ralrorix.livestream.client.common.CustomDialogFactory;
import com.ralrorix.livestream.client.event.BTConnectionConnectedEvent;
import com.ralrorix.livestream.client.event.BTConnectionLostEvent;
import com.ralrorix.livestream.client.event.BoxStatusChangeEvent;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.livestream.client.model.DeviceModel;
import com.ralrorix.model.BoxStatus;
import com.ralrorix.model.EthernetNetStatus;
import com.ralrorix.model.MobileNetStatus;
import com.ralrorix.model.NetStatus;
import com.ralrorix.model.StreamStatus;
import com.ralrorix.model.WifiNetStatus;
import com.ralrorix.net.Api;
import com.ralrorix.net.ApiResponse;
import com.ralrorix.net.handler.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class DeviceFragmentUI extends Fragment {
    private String TAG = DeviceFragmentUI.class.getSimpleName();

    /**
     * Attaches an empty arguments Bundle; the fragment reads no arguments.
     */
    public static DeviceFragmentUI newInstance() {
        DeviceFragmentUI fragment = new DeviceFragmentUI();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus delivers @Subscribe handlers on the posting thread by default, so every handler
        // below posts its work to the UI thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ui_device, container, false);
        // Fills the @InjectView fields; setListener and the refresh task in onStart read them, so
        // this binding must come first.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Order matters: setListener needs the bound views, and refreshData starts the task that
        // writes to them. Each onStart builds a new list, listeners, task and executor, and onStop
        // shuts that executor down.
        initData();
        setListener();
        refreshData();
        // Kept in mActivityDialog for getAndJumpToActivity to show and dismissActivityDialog to
        // dismiss; every start replaces the field with a new dialog.
        mActivityDialog = CustomDialogFactory.showLoadingDialog(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the connect prompt when no device is connected; the refresh task may later
        // overwrite the name from the Bluetooth address.
        refreshDeviceState();
        timeRecord = 0;
    }

    /**
     * Builds a fresh list each time, so repeated starts do not pile up duplicate entries.
     */
    private void initData() {
        webModelList = new ArrayList<>();
        String[] items = getResources().getStringArray(R.array.web_model);
        Collections.addAll(webModelList, items);
    }

    private void setListener() {
        rlWifiSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Wi-Fi screen opens only while DeviceModel reports a connection. The current
                // Wi-Fi status is passed along only while a box status is held, and the refresh
                // task clears that status after ten seconds without data.
                if (DeviceModel.isConnected()) {
                    Intent intent = new Intent(getActivity(), WifiListActivityUI.class);
                    if (boxStatus != null){
                        intent.putExtra("wifi_statu",boxStatus.netStatus.wifiNetStatus);
                    }
                    // Request code 0; onActivityResult refreshes the device state for any result.
                    // The transition is overridden right after the launch so that it applies to
                    // this launch.
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_device_history), Toast.LENGTH_SHORT).show();
                }
            }
        });

        llActivityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLiveActivity();
            }
        });
    }

    /**
     * Needs an attached activity and a held status with a stream part; otherwise the tap does
     * nothing. A cached model for liveActivityId opens ActivityUI at once; otherwise
     * getAndJumpToActivity fetches it.
     */
    public void toLiveActivity() {
        if (getActivity() == null || boxStatus == null || boxStatus.streamStatus == null) {
            return;
        }

        ActivityModel activityModel = ActivityModel.get(boxStatus.streamStatus.liveActivityId);

        if (activityModel != null) {
            Intent intent = new Intent(getActivity(), ActivityUI.class);
            intent.putExtra("activity_model", activityModel);
            startActivity(intent);
        } else {
            getAndJumpToActivity();
        }
    }

    /**
     * Relies on toLiveActivity having checked that boxStatus and its streamStatus are non-null.
     * Shows the loading dialog, then requests the activity for the current liveActivityId. On
     * success the view and navigation work is posted to the UI thread, and onComplete closes the
     * dialog on every outcome.
     */
    private void getAndJumpToActivity() {
        mActivityDialog.show();
        Api.get().getActivityInfo(boxStatus.streamStatus.liveActivityId, new ApiResponseHandler() {
            @Override
            public void onSuccess(ApiResponse resp) {
                // The activity comes back as a JSON string under the activity key and is decoded
                // with Gson. A null string yields a null model, which is handled below as no
                // activity.
                String activityJson = resp.getString("activity");
                Gson gson = new Gson();
                final ActivityModel activityModel = gson.fromJson(activityJson, ActivityModel.class);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activityModel != null) {
                                // The box may have switched activity, or its status gone stale,
                                // while the request was in flight. The reply is used only if a
                                // status is still held and its id matches the current
                                // liveActivityId.
                                if (boxStatus != null && boxStatus.streamStatus != null
                                        && activityModel.id.equals(boxStatus.streamStatus.liveActivityId)) {
                                    // Caching the model lets the next tap on the same activity
                                    // open it without another request.
                                    ActivityModel.put(activityModel);
                                    Intent intent = new Intent(getActivity(), ActivityUI.class);
                                    intent.putExtra("activity_model", activityModel);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.no_activity), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.no_activity), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(ApiResponse resp) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.get_activity_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.get_activity_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
                // Runs after success or failure so the loading dialog never stays up.
                // dismissActivityDialog posts to the UI thread again, which is harmless.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissActivityDialog();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate, so a view destroyed and made again keeps the events.
        EventBus.getDefault().unregister(this);
        // taskRefresh is only set once onStart has run, hence the null check.
        if (taskRefresh != null) {
            taskRefresh.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart makes a new executor each time, so this one ends here.
        scheduledExecutorService.shutdown();
    }

    /**
     * Entries of R.array.web_model, rebuilt by initData on every start.
     */
    private List<String> webModelList;
    @InjectView(R.id.tv_net_speed)
    public TextView tvNetSpeed;//网速
    @InjectView(R.id.tv_speed_unit)
    public TextView tvSpeedUnit;//网速单位
    @InjectView(R.id.tv_phone_signal)
    public TextView tvPhoneSignal;//信号强度
    @InjectView(R.id.tv_device_name)
    public TextView tvDeviceName;//设备名称
    @InjectView(R.id.ll_activity_name)
    public LinearLayout llActivityName;//直播活动名称
    @InjectView(R.id.tv_activity_preparing)
    public TextView tvActivityPreparing;//是否正在直播
    @InjectView(R.id.tv_activity_name)
    public TextView tvActivityName;//直播活动名称
    @InjectView(R.id.tv_activity_no)
    public TextView tvActivityNo;//无直播活动
    @InjectView(R.id.tv_wifi_name)
    public TextView tvWifiNameTV;//WIFI名称
    @InjectView(R.id.tv_ethernet_name)
    public TextView tvEthernetNameTV;//Ethernet名称
    @InjectView(R.id.tv_type_name)
    public TextView tvTypeName;//手机网络名称
    @InjectView(R.id.tv_bluetooth_state)
    public TextView tvBluetoothState;

    @InjectView(R.id.rl_wifi_setting)
    public RelativeLayout rlWifiSetting;

    /**
     * The periodic refresh runnable built in refreshData and replaced on each start.
     */
    private TimerTask taskRefresh;
    public int timeRecord = 0;
    private Dialog mActivityDialog;

    /**
     * Single-thread scheduler for taskRefresh. By default a shut-down ScheduledThreadPoolExecutor
     * drops its periodic tasks, so a stopped fragment runs no more ticks.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private void refreshData() {
        taskRefresh = new TimerTask() {
            @Override
            public void run() {
                // The executor thread only posts. All view work happens on the UI thread, where
                // isAdded drops ticks that land after the fragment is detached.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }

                        BluetoothClientService bluetoothDataService = BluetoothClientService.getInstance(getActivity());

                        // The Bluetooth label is read fresh from the service on every tick instead
                        // of from the connection events.
                        if (bluetoothDataService != null && bluetoothDataService.isConnected()) {
                            tvBluetoothState.setText(getString(R.string.connected));
                        } else {
                            tvBluetoothState.setText(getString(R.string.no_connected));

                        }

                        String[] addressParts = null;

                        // The device name comes from the last three octets of the Bluetooth
                        // address: AA:BB:CC:DD:EE:FF splits into six parts and gives the box
                        // string followed by _DDEEFF. An address with fewer than six parts leaves
                        // the name unchanged.
                        if (DeviceModel.getBluetoothDevice() != null && DeviceModel.getBluetoothDevice().getAddress() != null) {
                            addressParts = DeviceModel.getBluetoothDevice().getAddress().split(":");
                        }

                        // With stale or missing data the fields go back to placeholders and
                        // boxStatus is dropped. A tap on the activity row then does nothing until
                        // a new status arrives.
                        if (!isNewData()) {
                            tvSpeedUnit.setVisibility(View.GONE);
                            tvNetSpeed.setText("——");
                            tvPhoneSignal.setText("——");
                            tvWifiNameTV.setText(getString(R.string.no_connected));
                            tvEthernetNameTV.setText(getString(R.string.no_connected));
                            tvTypeName.setText(getString(R.string.no_connected));
                            llActivityName.setVisibility(View.GONE);
                            tvActivityNo.setVisibility(View.VISIBLE);

                            if (addressParts != null && addressParts.length > 5) {
                                tvDeviceName.setText(getString(R.string.box) + "_" + addressParts[3] + addressParts[4] + addressParts[5]);
                            }

                            boxStatus = null;
                        } else {
                            // With fresh data the status fields are left to renderDeviceStatus;
                            // only the name is refreshed here.
                            if (addressParts != null && addressParts.length > 5) {
                                tvDeviceName.setText(getString(R.string.box) + "_" + addressParts[3] + addressParts[4] + addressParts[5]);
                            }
                        }
                    }
                });
            }
        };

        // First run after 100 ms, then every 1000 ms at a fixed rate on the single thread.
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleAtFixedRate(taskRefresh, 100, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Wall-clock time of the last accepted status. It stays zero until the first one, and while
     * boxStatus is also null that state counts as stale.
     */
    long lastDataTime;

    /**
     * Integer division buckets the age into 5-second steps, and steps 0 and 1 count as fresh, so
     * data stays new for up to 9999 ms. An age of 9999 gives 1, which is new; 10000 gives 2, which
     * is stale. A null boxStatus always counts as stale.
     */
    public boolean isNewData() {
        return boxStatus != null && (System.currentTimeMillis() - lastDataTime) / 5000l <= 1;
    }

    /**
     * A connected state leaves the current name for the refresh task to set. The click listener
     * attached here takes no action when tapped.
     */
    public void refreshDeviceState() {
        if (!DeviceModel.isConnected()) {
            tvDeviceName.setText(getString(R.string.please_connect_device));
        }

        tvDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, including a cancel from the Wi-Fi screen, checks the connection again.
        refreshDeviceState();
    }

    /**
     * Latest status that carried a timestamp. It is null before the first one and after the
     * refresh task finds it stale. Read by toLiveActivity, the Wi-Fi row and the in-flight
     * activity request.
     */
    public BoxStatus boxStatus;

    /**
     * Expects a non-null netStatus whose netSpeed string parses as a long. The mobile, Wi-Fi,
     * Ethernet and stream parts may each be null and then show as not connected or no activity.
     */
    protected void renderDeviceStatus(BoxStatus boxStatus) {
        if (!isAdded()) {
            return;
        }

        NetStatus netStatus = boxStatus.netStatus;
        StreamStatus streamStatus = boxStatus.streamStatus;

        MobileNetStatus mobileNetStatus = netStatus.mobileNetStatus;
        WifiNetStatus wifiNetStatus = netStatus.wifiNetStatus;
        EthernetNetStatus ethernetNetStatus = netStatus.ethernetNetStatus;

        setNetSpeed(netStatus.netSpeed);
        setPhoneSignal(netStatus.phoneSignal);

        // Mobile network
        if (mobileNetStatus != null && mobileNetStatus.isConnected) {
            tvTypeName.setText(netStatus.mobileNetStatus.netWorkType);

        } else {
            tvTypeName.setText(R.string.no_connected_4g);
        }


        // WIFI
        if (wifiNetStatus != null && wifiNetStatus.isConnected) {
            // A quoted SSID such as "Home" shows as Home, since every double quote is removed.
            tvWifiNameTV.setText(wifiNetStatus.SSID.replace("\"", ""));
        } else {
            tvWifiNameTV.setText(R.string.no_connected_wifi);
        }

        // Ethernet
        if (ethernetNetStatus != null && ethernetNetStatus.isConnected) {
            tvEthernetNameTV.setText(R.string.connected);
        } else {
            tvEthernetNameTV.setText(R.string.no_connected_asdl);
        }

        // PREPARING and STREAMING both show the activity row with the live title and differ only
        // in the label. Any other state, or a missing stream part, shows the no-activity text.
        if (streamStatus != null && streamStatus.state == State.PREPARING) {
            tvActivityName.setText(boxStatus.streamStatus.liveActivityTitle);
            llActivityName.setVisibility(View.VISIBLE);
            tvActivityNo.setVisibility(View.GONE);
            tvActivityPreparing.setText(getString(R.string.activity_prepare));
        } else {
            if (boxStatus.streamStatus != null && streamStatus.state == State.STREAMING) {

                // The title is set again only when the shown text differs from the current one.
                if (!tvActivityName.getText().equals(boxStatus.streamStatus.liveActivityTitle)) {
                    tvActivityName.setText(boxStatus.streamStatus.liveActivityTitle);
                }
                llActivityName.setVisibility(View.VISIBLE);
                tvActivityNo.setVisibility(View.GONE);
                tvActivityPreparing.setText(getString(R.string.activity_now));
            } else {
                llActivityName.setVisibility(View.GONE);
                tvActivityNo.setVisibility(View.VISIBLE);
                tvActivityPreparing.setText("");
            }
        }
    }

    /**
     * Converts a byte count to B, KB or MB in steps of 1024 using integer division. For example,
     * 3000 becomes 2 KB, while 2000000 becomes 1953 KB and then 1 MB, printed as 1.00. Exactly
     * 1048576 gives 1024 and stays in KB, because the MB step needs more than 1024. Values under
     * 1024 show the input string unchanged with the byte unit. A string that is not a long throws
     * NumberFormatException.
     */
    private void setNetSpeed(String s) {
        tvSpeedUnit.setVisibility(View.VISIBLE);
        long bLong = Long.parseLong(s);

        String speed = s;
        tvSpeedUnit.setText(getString(R.string.unit_b));
        if (bLong >= 1 * 1024) {
            bLong = bLong / (1 * 1024);
            DecimalFormat df = new DecimalFormat("###");
            speed = df.format(bLong);
            tvSpeedUnit.setText(getString(R.string.unit_kb));
        }
        if (bLong > 1 * 1024) {
            bLong = bLong / (1 * 1024);
            DecimalFormat df = new DecimalFormat("###.00");
            speed = df.format(bLong);
            tvSpeedUnit.setText(getString(R.string.unit_mb));
        }
        tvNetSpeed.setText(speed);
    }

    /**
     * -57 and above reads as strong, -58 down to -105 as normal, and anything below -105 as weak.
     * Because -105 matches the second test first, the last branch only sees values under -105.
     */
    public void setPhoneSignal(int signal) {
        if (signal >= -57) {
            tvPhoneSignal.setText(getString(R.string.strong));
        } else if (signal >= -105 && signal <= -57) {
            tvPhoneSignal.setText(getString(R.string.normal));
        } else if (signal <= -105) {
            tvPhoneSignal.setText(getString(R.string.weak));
        }

    }

    /**
     * Both connection events only re-run refreshDeviceState on the UI thread.
     */
    @Subscribe
    public void onEvent(BTConnectionConnectedEvent evt) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshDeviceState();
                }
            });
        }
    }

    @Subscribe
    public void onEvent(BTConnectionLostEvent evt) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshDeviceState();
                }
            });
        }
    }

    @Subscribe
    public void onEvent(final BoxStatusChangeEvent evt) {
        // Only statuses with a timestamp update lastDataTime and boxStatus. Both are written on
        // the UI thread, the same thread on which the refresh task reads them.
        if (evt.boxStatus != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (evt.boxStatus.timestamp != null) {
                        lastDataTime = System.currentTimeMillis();
                        boxStatus = evt.boxStatus;
                        renderDeviceStatus(evt.boxStatus);
                    }
                }
            });
        }
    }

    /**
     * Posts the dismissal to the UI thread, so it can be called from a callback thread;
     * getActivity must be non-null when it is called. A null dialog, which happens when onStart
     * has never run, is skipped.
     */
    public void dismissActivityDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivityDialog != null) {
                    mActivityDialog.dismiss();
                }
            }
        });
    }
}
