/*
 * Shows a remote device's Wi-Fi state and nearby networks, and sends commands to switch its Wi-Fi
 * and join a network. onCreate binds the views, reads the starting status from the launching
 * intent, wraps the shared wifiList in an adapter, and starts a one-thread scheduler that calls
 * getWifiList through MyTask every 3 seconds. While toggleChecked is set, each poll sends a list
 * request; a success rebuilds wifiList on the UI thread with duplicate SSIDs and the connected
 * network left out. Tapping a row either connects at once or opens a password dialog, and the
 * toggle sends a network-control request. A shared, cancellable loading dialog and currentReqId
 * tie the UI to the pending command.
 */
package com.ralrorix.livestream.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.mikepenz.iconics.context.IconicsContextWrapper;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.adapter.WifiAdapter;
import com.ralrorix.livestream.client.command.CommandSender;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CustomDialogFactory;
import com.ralrorix.livestream.client.component.ToggleButton;
import com.ralrorix.livestream.command.request.net.NetControlCommandRequest;
import com.ralrorix.livestream.command.request.wifi.ConnectWifiCommandRequest;
import com.ralrorix.livestream.command.request.wifi.WifiListCommandRequest;
import com.ralrorix.livestream.command.response.CommandResponse;
import com.ralrorix.livestream.command.response.wifi.WifiListCommandResponse;
import com.ralrorix.model.WifiNetStatus;
import com.ralrorix.net.NetState;
import com.ralrorix.wifi.WifiData;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WifiListActivityUI extends BaseActivity {
    private String TAG = WifiListActivityUI.class.getSimpleName();

    @InjectView(R.id.listvisw)
    public ListView listViewWifi;
    @InjectView(R.id.title)
    protected TextView titleTV;
    @InjectView(R.id.ll_back)
    public LinearLayout llBack;
    @InjectView(R.id.tv_back)
    public TextView tvBack;
    @InjectView(R.id.tv_current_wifi)
    protected TextView tvCurrentWifi;
    @InjectView(R.id.img_wifi_level)
    protected ImageView imgWifiLevel;
    @InjectView(R.id.tg_wifi)
    protected ToggleButton tgWifi;
    @InjectView(R.id.ll_wifi_list)
    protected LinearLayout llWifiList;
    @InjectView(R.id.ll_current_wifi)
    protected RelativeLayout llCurrentWifi;
    @InjectView(R.id.progressBar)
    protected ProgressBar progressBar;
    @InjectView(R.id.tv_refresh_tip)
    protected TextView tvRefreshTip;

    /**
     * Backing list of the adapter; it is cleared and refilled from each list response on the UI
     * thread, so the adapter must be notified after every change.
     */
    private ArrayList<WifiData> wifiList;
    private WifiAdapter myAdapter;

    private Context mContext = this;
    private Dialog mDialog;

    /**
     * One-thread scheduler that runs taskRefreshWifi; it is created in initView and shut down in
     * onDestroy.
     */
    ScheduledExecutorService scheduledExecutorService;
    private MyTask taskRefreshWifi;
    /**
     * Mirrors the toggle state: it is written by setView and onToggle on the UI thread and read on
     * the scheduler thread by each poll to decide whether to request the list at all.
     */
    private boolean toggleChecked;
    private WifiNetStatus wifiNetStatus;
    private Dialog loadingDialog;
    /**
     * Id of the last request sent by linkWifi or getWifiList, -1 until one is sent; cancelling the
     * loading dialog or a cancelled list request removes the listener registered under this id.
     */
    private long currentReqId = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_wifilist);
        // Views must be injected before anything touches them. initData runs before initView
        // because initView needs wifiList for the adapter and wifiNetStatus for the header.
        ButterKnife.inject(this);
        initData();
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(IconicsContextWrapper.wrap(newBase));
    }

    Animation animation;
    private void initData() {
        // 初始化
        if (wifiList == null) {
            wifiList = new ArrayList<>();
        }
        // Null when the intent carries no such extra; initView then skips setView and
        // toggleChecked stays false, so polls send nothing.
        wifiNetStatus=getIntent().getParcelableExtra("wifi_statu");
        animation = AnimationUtils.loadAnimation(WifiListActivityUI.this, R.anim.anim_wifi);
        taskRefreshWifi=new MyTask();
    }

    @Override
    protected void initView() {

        // 初始化头部布局
        if (wifiNetStatus != null) {
            // setView reads wifiNetStatus.SSID, so it is only called once the status is known to
            // be non-null.
            setView(wifiNetStatus.isConnected);
        }
        titleTV.setText(getString(R.string.wifi_config));
        tvBack.setText(getString(R.string.device));
        myAdapter = new WifiAdapter(this, wifiList);
        listViewWifi.setAdapter(myAdapter);
        // Refresh the wifi list every 3 seconds
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // With an initial delay of 0 the first poll runs immediately, and every poll runs on the
        // scheduler thread. That is why getWifiList and its callbacks post all view changes
        // through runOnUiThread.
        scheduledExecutorService.scheduleAtFixedRate(taskRefreshWifi, 0, 3000, TimeUnit.MILLISECONDS);
    }

    public void setView(Boolean isConnected) {
        // The Boolean is unboxed here, so callers must pass a non-null value.
        if (isConnected) {
            toggleChecked = true;
            tgWifi.setToggleOn();
            llCurrentWifi.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // Surrounding quotes are stripped for display, e.g. "\"Home\"" is shown as Home.
            tvCurrentWifi.setText(wifiNetStatus.SSID.replace("\"", ""));
        } else {
            // The off state hides the list and the spinner and resets the toggle; llCurrentWifi
            // keeps whatever visibility the layout gave it.
            toggleChecked = false;
            llWifiList.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            tgWifi.setToggleOff();
        }
    }

    @Override
    protected void setListener() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listViewWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Open networks are joined without a password; any other security type first needs
                // a password entered in the dialog.
                if (wifiList.get(position).getSecurityByCapabilities() == WifiData.OPEN) {
                    // 开放网络，直接让其连接
                    linkWifi(wifiList.get(position));
                } else { // 加密网络 对当前网络配置密码
                    createWifiLinkDialog(wifiList.get(position));
                }
            }
        });
        tgWifi.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    toggleChecked = true;
                    // When switching on with networks already cached, they are shown at once;
                    // otherwise the spinner is shown until a later poll fills the list.
                    if (wifiList != null && wifiList.size() > 0) {
                        myAdapter.notifyDataSetChanged();
                        llWifiList.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    llCurrentWifi.setVisibility(View.GONE);
                    llWifiList.setVisibility(View.GONE);
                    toggleChecked = false;
                }
                // The command is sent in both directions; only switching off also shows the
                // blocking loading dialog.
                setWiFiState(on);
            }
        });
    }

    private void createWifiLinkDialog(final WifiData wifiData) {
        //创建自定义对话框
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_wifi_link, null);
        final TextView btnLink = (TextView) view.findViewById(R.id.btn_link);
        final TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        final TextView btnSsid = (TextView) view.findViewById(R.id.btn_ssid);
        final EditText etPassword = (EditText) view.findViewById(R.id.et_passwds);
        final TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Link is enabled only once the trimmed password has at least 8 characters, e.g. "
                // abc1234 " trims to 7 and keeps it disabled.
                if (etPassword.getText().toString().trim().length() >= 8) {
                    btnLink.setTextColor(ContextCompat.getColor(WifiListActivityUI.this, R.color.main_color));
                    btnLink.setClickable(true);
                } else {
                    btnLink.setTextColor(ContextCompat.getColor(WifiListActivityUI.this, R.color.text_hint_color));
                    btnLink.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        etPassword.addTextChangedListener(passwordWatcher);
        btnSsid.setText(wifiData.ssid);
        // Kept in mDialog so that cancelDialog can close it when the connect command finishes.
        mDialog = CustomDialogFactory.createDialog(this, view, true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mDialog.show();
        btnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etPassword.getText().toString();
                String ssid = btnSsid.getText().toString();
                // The SSID is read back from btnSsid, which was set from wifiData.ssid; an empty
                // one shows a toast instead of sending anything.
                if (ssid.length() < 1) {
                    Toast toast = Toast.makeText(WifiListActivityUI.this, getString(R.string.connect2router_first), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The untrimmed text is sent, so leading or trailing spaces count as part of
                    // the password even though the length check trims them.
                    wifiData.passwd = password;
                    linkWifi(wifiData);
                }
            }
        });
        // Android's setOnClickListener makes a view clickable, so this call must come after it to
        // keep Link disabled until the watcher sees a long enough password.
        btnLink.setClickable(false);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
    }

    /**
     * 连接wifi
     *
     * @param wifiData
     */
    private void linkWifi(WifiData wifiData) {
        // Shows the cancellable loading dialog before sending and records the request id so that
        // cancelling the dialog can drop this request's listener.
        setLoadingText(getString(R.string.link_wifi));
        ConnectWifiCommandRequest req = new ConnectWifiCommandRequest(wifiData);
        currentReqId = req.reqId;
        CommandSender.sendCommand(req, new CommandSender.CommandRequestListener() {
            @Override
            public void onSuccess(CommandResponse resp) {
                Log.d(TAG, "linkWifi  onSuccess");
                // cancelDialog closes both the loading dialog and the password dialog on success
                // and on error alike.
                cancelDialog();
                showShortToast("WiFi配置成功");
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "linkWifi  onError");
                cancelDialog();
                showShortToast(message);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "linkWifi  onCancel");
            }
        });
    }

    /**
     * WiFi开关
     *
     * @param on
     */
    public void setWiFiState(boolean on) {
        // Only switching off blocks with the loading dialog; switching on returns at once and
        // relies on the polls to show the result.
        if (!on) {
            setLoadingText(getString(R.string.set_wifi_state));
        }
        NetControlCommandRequest req = new NetControlCommandRequest(NetState.NetType.TYPE_WIFI, on);
        CommandSender.sendCommand(req, new CommandSender.CommandRequestListener() {
            @Override
            public void onSuccess(CommandResponse resp) {
                // Restores the spinner and hides any earlier error tip, so the next poll's result
                // can be displayed.
                cancelDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        tvRefreshTip.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onError(final String message) {
                // Replaces the spinner with the error message shown in tvRefreshTip.
                cancelDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        tvRefreshTip.setVisibility(View.VISIBLE);
                        tvRefreshTip.setText(message);
                    }
                });
            }

            @Override
            public void onCancel() {
                cancelDialog();
            }
        });
    }

    /**
     * 获取wifi列表
     */
    public void getWifiList() {
        // Runs on the scheduler thread. When Wi-Fi is off, it only hides the list views on the UI
        // thread and sends no request.
        if (!toggleChecked) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    llWifiList.setVisibility(View.GONE);
                    llCurrentWifi.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            });
            return;
        }

        WifiListCommandRequest req = new WifiListCommandRequest();
        this.currentReqId = req.reqId;
        CommandSender.sendCommand(req, new CommandSender.CommandRequestListener() {
            @Override
            public void onSuccess(final CommandResponse resp) {
                WifiListActivityUI.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        //wifi开关打开
                        if (toggleChecked) {
                            tvRefreshTip.setVisibility(View.GONE);
                            // The cast relies on a list request being answered with a
                            // WifiListCommandResponse.
                            WifiListCommandResponse response = (WifiListCommandResponse) resp;
                            // 当前连接Wifi
                            WifiData currentWifi = response.getCurrentWifi();
                            if (currentWifi != null) {
                                String wifiCurrentSsid = currentWifi.ssid.replace("\"", "");
                                tvCurrentWifi.setText(wifiCurrentSsid);
                                llCurrentWifi.setVisibility(View.VISIBLE);
                                // The absolute value of the signal value becomes the drawable
                                // level, e.g. -65 gives level 65, which setImageLevel uses to pick
                                // the state of wifi_level.
                                int wifiLevel = Math.abs(Integer.valueOf(currentWifi.level));
                                imgWifiLevel.setImageResource(R.drawable.wifi_level);
                                imgWifiLevel.setImageLevel(wifiLevel);
                            } else {
                                llCurrentWifi.setVisibility(View.GONE);
                            }
                            // Wifi列表
                            wifiList.clear();
                            addToWifiDataList(response.getWifiList());
                            if (response.getWifiList() != null && currentWifi != null) {
                                // Iterates the response list while removing from wifiList, a
                                // different list, so no concurrent-modification error arises. This
                                // leaves the connected network only in the header.
                                for (WifiData wifiData : response.getWifiList()) {
                                    if (currentWifi.ssid.equals(wifiData.ssid)) {
                                        wifiList.remove(wifiData);
                                    }
                                }
                            }
                            myAdapter.notifyDataSetChanged();
                            llWifiList.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onError(final String message) {
                WifiListActivityUI.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        tvRefreshTip.setVisibility(View.VISIBLE);
                        tvRefreshTip.setText(message);
                    }
                });
                Log.d("getWifiList", "onError" + message);
            }

            @Override
            public void onCancel() {
                Log.d("getWifiList", "onCancel");
                WifiListActivityUI.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                // A cancelled list request drops the listener under currentReqId, which is the id
                // of the most recently sent request.
                CommandSender.removeListener(WifiListActivityUI.this.currentReqId);
            }
        });
    }

    TextView tvSubText;

    /**
     * The loading dialog is built once and reused. tvSubText is taken from its layout so
     * setLoadingText can change the message, and the cancel callback removes the listener under
     * currentReqId.
     */
    private void showLoadingDialog() {
        // Hides the inline spinner while the dialog is up; cancelDialog shows it again.
        progressBar.setVisibility(View.GONE);
        if (loadingDialog == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_cancel_progress, null);
            loadingDialog = CustomDialogFactory.createProgressDialog(this, view, false, new CustomDialogFactory.DialogCancelListener() {
                @Override
                public void onCancelDismiss() {
                    CommandSender.removeListener(currentReqId);
                }
            });
            tvSubText = (TextView) view.findViewById(R.id.tv_subtext);
            loadingDialog.show();
        } else {
            loadingDialog.show();
        }
    }

    private void setLoadingText(String text) {
        showLoadingDialog();
        // tvSubText is only set once the dialog has been built, which the call above has just
        // ensured.
        if (tvSubText != null) {
            tvSubText.setVisibility(View.VISIBLE);
            tvSubText.setText(text);
        }
    }

    private void cancelDialog() {
        // Posted to the UI thread because callers are command callbacks. Each dialog is cancelled
        // only while it is showing, so a repeated call, or one made when no dialog exists, does
        // nothing extra.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.cancel();
                }
            }
        });
    }

    /**
     * Appends only entries whose SSID is not already in wifiList, so the first occurrence wins.
     * For example, a response [A, B, A2], where A2 has A's SSID, yields [A, B]. The method is
     * synchronized on the activity.
     */
    private synchronized void addToWifiDataList(List<WifiData> wifiDatas) {
        //去重
        for (int i = 0; i < wifiDatas.size(); i++) {
            boolean duplicate = false;
            WifiData wifiDataFound = wifiDatas.get(i);
            for (int j = 0; j < wifiList.size(); j++) {
                if (wifiDataFound.ssid.equals(wifiList.get(j).ssid)) {
                    duplicate = true;
                    break;
                }
            }
            // The contains check also skips an entry equal to one already present.
            if (!duplicate && !wifiList.contains(wifiDataFound)) {
                wifiList.add(wifiDataFound);
            }
        }
        // When this is called from the UI-thread runnable in getWifiList, Activity.runOnUiThread
        // runs the block immediately rather than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toggleChecked && wifiList != null && wifiList.size() > 0) {
                    myAdapter.notifyDataSetChanged();
                    llWifiList.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further polls; shutdown lets a poll that is already running finish but starts no
        // new periodic runs.
        scheduledExecutorService.shutdown();
    }

    /**
     * Used only as a Runnable handed to the scheduler; no Timer is involved.
     */
    class MyTask extends TimerTask{
        @Override
        public void run() {
            getWifiList();
        }
    }
}
