/*
 * Shows the price and type of one traffic option for an activity, sends a pay request for it, then
 * reveals a success or a failure panel and swaps the cancel control for a close label. onCreate
 * reads the two intent extras and loads the pop-in animation, then binds the views, then attaches
 * the listeners. Both initView and setListener dereference trafficType and activityModel, so both
 * extras must be present. Tapping pay shows a loading dialog that is built once and reused, then
 * calls Api.pay with the activity id and the traffic type. The cancel control, the return button
 * and the close control all leave through backToActivity, which reopens ActivityUI for the same
 * activity.
 */
package com.ralrorix.livestream.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CustomDialogFactory;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.livestream.client.model.TrafficTypeModel;
import com.ralrorix.net.Api;
import com.ralrorix.net.ApiResponse;
import com.ralrorix.net.handler.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class PayUI extends BaseActivity {
    @InjectView(R.id.ll_back)
    public LinearLayout llBack;
    @InjectView(R.id.tv_back)
    public TextView tvBack;
    @InjectView(R.id.iv_back)
    protected ImageView ivBack;
    @InjectView(R.id.title)
    protected TextView titleTV;
    @InjectView(R.id.btn_pay)
    protected Button btnPay;
    @InjectView(R.id.tv_title)
    protected TextView tvTitle;
    @InjectView(R.id.tv_price)
    protected TextView tvPrice;
    @InjectView(R.id.tv_type)
    protected TextView tvTypeName;
    @InjectView(R.id.tv_right)
    protected TextView tvClose;//"关闭"
    @InjectView(R.id.ll_right)
    protected LinearLayout llRight;//关闭按钮

    @InjectView(R.id.ll_success)
    protected LinearLayout llSuccess;//支付成功布局
    @InjectView(R.id.btn_return)
    protected Button btnRestun;

    @InjectView(R.id.ll_failed)
    protected LinearLayout llFailed;//支付失败
    @InjectView(R.id.tv_error_feedback)
    protected TextView tvFeedback;//错误反馈

    /**
     * Comes from the "activity_model" parcelable extra; its title is shown, its id goes into the
     * pay request, and the whole object is passed back to ActivityUI.
     */
    private ActivityModel activityModel;
    /**
     * Comes from the "traffic" serializable extra; supplies the shown name and price and the type
     * sent with the pay request.
     */
    private TrafficTypeModel trafficType;
    private String TAG = PayUI.class.getSimpleName();

    /**
     * One animation instance serves both the success panel and the failure panel.
     */
    private Animation animationPopIn;

    private ViewGroup parentView;
    /**
     * Null until the first pay tap; after that the same dialog is shown again on each tap.
     */
    private Dialog loadingDialog;
    /**
     * The sub-text view inside the loading dialog's layout; it stays null until showLoadingDialog
     * has inflated that layout.
     */
    private TextView tvSubText;

    /**
     * 支付页面
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_pay);
        initData();
        initView();
        setListener();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // If the intent is null, or an extra is missing, the field stays null and initView
            // throws when it reads it.
            trafficType= (TrafficTypeModel) intent.getSerializableExtra("traffic");
            activityModel = intent.getParcelableExtra("activity_model");
        }
        // Loaded before setListener so that the pay callbacks always find it set.
        animationPopIn = AnimationUtils.loadAnimation(this, R.anim.activity_pop_in);
    }

    @Override
    protected void initView() {
        ButterKnife.inject(this);
        tvBack.setText(getString(R.string.cancel));
        ivBack.setVisibility(View.GONE);
        titleTV.setText(getString(R.string.pay));

        tvTypeName.setText(trafficType.name);
        tvTitle.setText(activityModel.title);

        // The pattern always gives two decimals and at least one integer digit: a price of 5 shows
        // as "5.00", 12.5 as "12.50" and 0.456 as "0.46".
        DecimalFormat df = new DecimalFormat("######0.00");
        tvPrice.setText("￥" + df.format(trafficType.price));
        tvFeedback.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void setListener() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToActivity();
            }
        });

        Log.e(TAG, "activityId:" + activityModel.id + "  type:" + trafficType.type);

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//支付
                // The dialog has to be shown first, because that call is what creates the sub-text
                // view that receives the text.
                setLoadingTextAndShow(getString(R.string.pay_now));
                // onSuccess reveals the success panel. onError reveals the failure panel and
                // toasts the server's message. onFailure reveals the failure panel and only logs.
                // onComplete dismisses the dialog and swaps the header controls.
                Api.get().pay(activityModel.id, trafficType.type, new ApiResponseHandler() {

                    @Override
                    public void onSuccess(ApiResponse resp) {
                        llSuccess.setVisibility(View.VISIBLE);
                        llSuccess.setAnimation(animationPopIn);
                    }

                    @Override
                    public void onError(ApiResponse resp) {
                        llFailed.setVisibility(View.VISIBLE);
                        llFailed.setAnimation(animationPopIn);
                        showShortToast(resp.message);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        llFailed.setVisibility(View.VISIBLE);
                        llFailed.setAnimation(animationPopIn);
                        Log.e(TAG, "onFailure");
                    }

                    @Override
                    public void onComplete() {
                        Log.e(TAG, "onComplete");
                        dismissDialog();
                        // Once the cancel control is hidden, the visible ways out are the close
                        // label and the return button; both call backToActivity.
                        llBack.setVisibility(View.GONE);
                        tvClose.setVisibility(View.VISIBLE);
                        tvClose.setText(getString(R.string.close));
                    }
                });
            }
        });

        btnRestun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//返回活动界面
                backToActivity();
            }
        });

        llRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToActivity();
            }
        });

        tvFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//错误反馈
            }
        });
    }

    //将关闭本界面并进入活动界面
    public void backToActivity() {
        BaseApplication application = (BaseApplication) getApplication();
        application.finishActivity();
        // ActivityUI receives the same activity model that arrived here, so it opens on the
        // activity just paid for before this screen finishes.
        Intent intent = new Intent(getApplicationContext(), ActivityUI.class);
        intent.putExtra("activity_model", activityModel);
        startActivity(intent);
        finish();
    }

    /**
     * If findViewById did not find the sub-text view, the dialog still shows, just without the
     * text.
     */
    private void setLoadingTextAndShow(String text) {
        showLoadingDialog();
        if (tvSubText != null) {
            tvSubText.setVisibility(View.VISIBLE);
            tvSubText.setText(text);
        }
    }

    private void showLoadingDialog() {
        // The dialog is built only when it does not exist yet, and shown on every call, so a
        // second pay tap after a failure blocks the screen again.
        if (loadingDialog == null) {
            LayoutInflater inflaters = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflaters.inflate(R.layout.dialog_cancel_progress, parentView, false);
            loadingDialog = CustomDialogFactory.createProgressDialog(this, view, false, false, new CustomDialogFactory.DialogCancelListener() {

                @Override
                public void onCancelDismiss() {

                }

            });

            // Looked up once in the inflated view and kept, so later calls can set the text
            // without inflating again.
            tvSubText = (TextView) view.findViewById(R.id.tv_subtext);
        }
        loadingDialog.show();
    }

    private void dismissDialog() {
        // runOnUiThread runs the cancel at once when already on the UI thread and posts it
        // otherwise. The null check covers a call made before any dialog was built.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog != null ) {
                    loadingDialog.cancel();
                }
            }
        });
    }
}
