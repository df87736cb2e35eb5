/*
 * Shows the live settings screen for one activity taken from the launching intent, with rows that
 * open the RTMP and watermark screens and a label showing how the stream is paid for. onCreate
 * reads the intent extras, binds views and wires clicks, in that order. Every onResume recomputes
 * the label and the control button from a database row keyed by the activity id, then from the
 * traffic type, then from the pay type. The control button either asks to leave the own-RTMP mode,
 * which deletes that row, or fetches traffic options from the server and hands them to TrafficUI,
 * closing this screen. The field paid is shared by all these steps and decides which path the
 * button takes.
 */
package com.ralrorix.livestream.client.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CustomDialogFactory;
import com.ralrorix.livestream.client.common.TrafficType;
import com.ralrorix.livestream.client.db.DBManager;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.livestream.client.model.TrafficTypeModel;
import com.ralrorix.net.Api;
import com.ralrorix.net.ApiResponse;
import com.ralrorix.net.handler.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySettingUI extends BaseActivity {
    private String TAG = ActivitySettingUI.class.getSimpleName();

    @InjectView(R.id.ll_back)
    public LinearLayout llBack;
    @InjectView(R.id.tv_back)
    public TextView tvBack;
    @InjectView(R.id.title)
    protected TextView titleTV;
    @InjectView(R.id.rl_audience)
    protected RelativeLayout rlAudience;
    @InjectView(R.id.rl_data_count)
    protected RelativeLayout rlDataCount;
    @InjectView(R.id.rl_mine_rtmp)
    protected RelativeLayout rlRtmp;
    @InjectView(R.id.rl_play_show)
    protected RelativeLayout rlPlayShow;
    @InjectView(R.id.rl_watermark)
    protected RelativeLayout rlWatermark;
    @InjectView(R.id.tv_type_name)
    protected TextView tvTypeName;
    @InjectView(R.id.tv_control)
    protected TextView tvControl;
    @InjectView(R.id.tv_activity_name)
    protected TextView tvActivityName;
    @InjectView(R.id.tv_pay_tip)
    protected TextView tvPayTip;
    /**
     * Starts as the intent's pay_type. setPayType may overwrite it with MINE_PAY or NO_PAY, the
     * control button reads it, and onLoadSuccess passes it on as "traffic".
     */
    private String paid;
    private ActivityModel activityModel;
    /**
     * Defaults to 0 when the extra is absent. When it equals one of the three TrafficType
     * constants, it decides the label before paid is looked at.
     */
    private int trafficType;
    private int onlineNum;
    /**
     * Null until showLoadingDialog first inflates the dialog layout; after that it points into
     * that reused layout.
     */
    private TextView tvSubText;
    private Dialog loadingDialog;
    /**
     * Keys read from the "data" object of the traffic response in getTrafficType.
     */
    private String USER_BALANCE = "balance";
    private String TRAFFIC_TYPE = "type";
    private ViewGroup parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before initView, because ButterKnife.inject finds the views in
        // it. initData must run before initView, which reads activityModel.title.
        setContentView(R.layout.ui_activity_setting);
        initData();
        initView();
        setListener();
    }


    /**
     * With a null intent every field keeps its default: null model and pay type, and zero traffic
     * type and online count.
     */
    private void initData() {
        Intent intent = getIntent();
        if(intent != null) {
            activityModel = intent.getParcelableExtra("activity_model");
            paid = intent.getStringExtra("pay_type");
            trafficType = intent.getIntExtra("traffic_type", 0);
            onlineNum = intent.getIntExtra("online_num", 0);
        }
    }

    @Override
    protected void initView() {
        // Fills every @InjectView field. setListener and setPayType use those fields, so this call
        // has to come first.
        ButterKnife.inject(this);
        tvBack.setText(getString(R.string.return_to));
        titleTV.setText(getString(R.string.live_setting));
        // Dereferences activityModel, so the launching intent must carry a parcelable under
        // "activity_model".
        tvActivityName.setText(activityModel.title);
    }

    @Override
    protected void onResume() {
        // Runs on each resume, so coming back from another screen re-reads the database row and
        // refreshes the label and the button.
        setPayType();
        super.onResume();
    }

    private void setPayType() {
        if(activityModel == null ) finish();
        // Both views are hidden first, and each branch below shows only what it needs, so repeated
        // calls always start from the same state.
        tvControl.setVisibility(View.GONE);
        tvPayTip.setVisibility(View.GONE);
        //检测数据库是否 支持接直播
        if(DBManager.getInstance(this).selectByPrimaryKey("activityTable","activityId",activityModel.id)){
            paid = TrafficTypeModel.MINE_PAY;
            tvTypeName.setText(getString(R.string.mine_rtmp));
            tvControl.setVisibility(View.VISIBLE);
            tvControl.setText(getString(R.string.out));
        }else {
            tvPayTip.setVisibility(View.VISIBLE);
            // The tip wraps the online count in two strings. For example, onlineNum 50 gives the
            // pay_sup_str text, then "50", then the pay_supnum_str text.
            tvPayTip.setText(getString(R.string.pay_sup_str)+onlineNum+getString(R.string.pay_supnum_str));
            // Here a known traffic type sets the label. paid is left unchanged and the control
            // button stays hidden.
            if(trafficType == TrafficType.TRAFFIC_MONTH){
                tvTypeName.setText(TrafficType.TRAFFIC_MONTH_TIP);
            }else if(trafficType == TrafficType.TRAFFIC_YEAR){
                tvTypeName.setText(TrafficType.TRAFFIC_YEAR_TIP);
            }else if(trafficType == TrafficType.TRAFFIC_MAX_CLIENT){
                tvTypeName.setText(TrafficType.TRAFFIC_MAX_CLIENT_TIP);
            }else {
                // A missing pay type is turned into NO_PAY, so the control button's paid.equals
                // works after this branch.
                if(paid==null || paid.equals(TrafficTypeModel.NO_PAY)){
                    paid = TrafficTypeModel.NO_PAY;
                    tvTypeName.setText(getString(R.string.no_pay));
                    tvPayTip.setText(getString(R.string.no_pay_tip));
                }else {
                    // Only FREE_TYPE shows the control button. SPECIAL_TYPE only changes the
                    // label, and any other value leaves the label as it was before.
                    if(paid.equals(TrafficTypeModel.FREE_TYPE)){
                        tvTypeName.setText(getString(R.string.free_type));
                        tvControl.setVisibility(View.VISIBLE);
                    }
                    if(paid.equals(TrafficTypeModel.SPECIAL_TYPE)){
                        tvTypeName.setText(getString(R.string.professional));
                    }
                }
            }
        }

    }

    @Override
    protected void setListener() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySettingUI.this.finish();
            }
        });
        rlRtmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettingUI.this,RtmpSettingUI.class);
                intent.putExtra("activity_model",activityModel);
                startActivity(intent);
            }
        });
        tvControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In own-RTMP mode the button asks to confirm leaving it. In every other mode it
                // starts the traffic fetch.
                if(paid.equals(TrafficTypeModel.MINE_PAY)){
                    showWarnDialog(getString(R.string.logout_ok),getString(R.string.cancel),getString(R.string.out_mine_tip));
                }else {
                    getTrafficType();
                }
            }
        });
        rlWatermark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettingUI.this,WatermarkUI.class);
                intent.putExtra("activity_model",activityModel);
                startActivity(intent);
            }
        });
    }

    /**
     * The loading dialog is shown before the request. onLoadSuccess cancels it before leaving, and
     * onComplete cancels it after any outcome.
     */
    public void getTrafficType() {
        setLoadingTextAndShow(getString(R.string.traffic_get));
        Api.get().getTrafficType(new ApiResponseHandler() {
            @Override
            public void onSuccess(ApiResponse resp) {
                // With no "data" object nothing is shown, and the request ends with only the
                // dialog being closed in onComplete.
                JSONObject obj = resp.getObject("data");
                if(obj != null) {
                    // org.json gives NaN when the balance key is missing, and that NaN is passed
                    // to TrafficUI unchanged.
                    double userBalance =obj.optDouble(USER_BALANCE);
                    JSONArray jsonArray = obj.optJSONArray(TRAFFIC_TYPE);
                    // A response without the traffic array shows an error toast and stays on this
                    // screen.
                    if(jsonArray!=null) {
                        onLoadSuccess(userBalance, jsonArray);
                    }else {
                        ActivitySettingUI.this.showShortToast(R.string.traffic_get_error);
                    }
                }
            }

            @Override
            public void onError(ApiResponse resp) {
                ActivitySettingUI.this.showShortToast(R.string.traffic_get_failed);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ActivitySettingUI.this.showShortToast(R.string.traffic_get_failed);
            }

            @Override
            public void onComplete() {
                loadingDialog.cancel();
            }
        });
    }

    /**
     * The array is sent as its JSON text because JSONArray cannot go into an Intent, so TrafficUI
     * has to parse it again. Calling finish means that going back from TrafficUI does not return
     * to this screen.
     */
    private void onLoadSuccess(double userBalance, JSONArray jsonArray) {
        Intent intent = new Intent(context,TrafficUI.class);
        intent.putExtra("userBalance",userBalance);
        intent.putExtra("trafficType",jsonArray.toString());
        intent.putExtra("activity_model",activityModel);
        intent.putExtra("traffic",paid);
        loadingDialog.cancel();
        startActivity(intent);
        finish();
    }

    /**
     * showLoadingDialog runs first, so by the time of the null check tvSubText is set and the text
     * is applied on every call.
     */
    private void setLoadingTextAndShow(String text) {
        showLoadingDialog();
        if(tvSubText != null) {
            tvSubText.setVisibility(View.VISIBLE);
            tvSubText.setText(text);
        }
    }

    /**
     * The dialog is created only on the first call, and shown on every call.
     */
    private void showLoadingDialog() {
        if(loadingDialog == null) {
            LayoutInflater inflaterDl = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, because the dialog itself becomes the container of this
            // layout.
            View layout = inflaterDl.inflate(
                    R.layout.dialog_cancel_progress, null, false);
            loadingDialog = CustomDialogFactory.createProgressDialog(
                    this, layout, false, new CustomDialogFactory.DialogCancelListener() {
                        @Override
                        public void onCancelDismiss() {

                        }
                    });
            // Taken from the same inflated layout as the dialog, so later calls update the text of
            // the one dialog that is kept.
            tvSubText = (TextView)layout.findViewById(R.id.tv_subtext);
        }
        loadingDialog.show();
    }

    /**
     * okText labels the confirm button and cancelText the cancel button. A null tip leaves tv_tip
     * with the visibility set in the layout.
     */
    private void showWarnDialog(String okText, String cancelText,String tip) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A fresh layout and dialog are built on each call, and nothing keeps them after they are
        // cancelled.
        View layout = inflater.inflate(R.layout.dialog_hint_bottom, null);
        TextView tvCancel = (TextView) layout.findViewById(R.id.dialog_cancel);
        TextView tvOk = (TextView)layout.findViewById(R.id.dialog_ok);
        if(tip!=null) {
            TextView tvTip = (TextView) layout.findViewById(R.id.tv_tip);
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(tip);
        }
        tvOk.setText(okText);
        tvCancel.setText(cancelText);
        // The click listeners are set after the dialog is built, so they can close it through
        // mDialog.
        final Dialog mDialog = CustomDialogFactory.CreateDialogBottom(this, layout, true);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is deleted first, and paid goes back to the intent's pay type, so
                // setPayType shows the traffic or pay type again. The button is hidden by hand.
                DBManager.getInstance(ActivitySettingUI.this).deleteByPrimaryKey("activityTable","activityId",activityModel.id);
                paid = getIntent().getStringExtra("pay_type");
                setPayType();
                tvControl.setVisibility(View.GONE);
                mDialog.cancel();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the database row and paid are left as they were.
                mDialog.cancel();
            }
        });
        mDialog.show();
    }
}
