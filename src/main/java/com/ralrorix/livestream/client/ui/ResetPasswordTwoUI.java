/*
 * Drives the second reset screen, which completes the change using the phone and password passed
 * in from the first step. onCreate reads those extras, binds the views and registers listeners.
 * The user must type the code shown in a generated picture before an SMS code can be requested,
 * and both text watchers re-run isPreparing to gate the complete button. That button sends the
 * phone, password and SMS code to resetPassword, and on success it calls finishReset on the
 * application and closes this screen. The isGetting flag keeps at most one SMS request in flight,
 * and a single loading dialog is reused and dismissed in onDestroy.
 */
package com.ralrorix.livestream.client.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CustomDialogFactory;
import com.ralrorix.livestream.client.component.ImageCode;
import com.ralrorix.livestream.client.component.TimeCountUtil;
import com.ralrorix.net.Api;
import com.ralrorix.net.ApiResponse;
import com.ralrorix.net.handler.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ResetPasswordTwoUI extends BaseActivity {

    @InjectView(R.id.ll_back)
    public LinearLayout llBackTwo;
    @InjectView(R.id.tv_back)
    public TextView tvBack;

    @InjectView(R.id.title)
    protected TextView titleTV;
    @InjectView(R.id.btn_next)
    protected Button btnNext;

    @InjectView(R.id.tv_get_verification)
    protected TextView tvGetVerification;
    @InjectView(R.id.ed_verification)
    protected EditText edVerification;
    @InjectView(R.id.ed_image_code)
    protected EditText edImageCode;
    @InjectView(R.id.img_code)
    protected ImageView imgCode;

    private String TAG = ResetPasswordTwoUI.class.getSimpleName();

    /**
     * Filled from the "phone" and "password" extras of the first step; both stay null when there
     * is no intent or the extra is absent.
     */
    private String phoneNum;
    private String password;

    private Dialog mDialog;
    /**
     * Set only by isPreparing and checked before the reset request is sent.
     */
    private boolean isOK;

    /**
     * True while an SMS request is in flight, so repeated taps cannot start a second one.
     */
    private boolean isGetting = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_register_two);
        // initData runs first so the phone and password are set before any listener can use them.
        // initView must come after setContentView because it binds views from that layout.
        initData();
        initView();
        setListener();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            phoneNum = intent.getStringExtra("phone");
            password = intent.getStringExtra("password");
        }
    }


    @Override
    protected void initView() {
        ButterKnife.inject(this);
        // The picture comes from the shared ImageCode instance, and its getCode is what the typed
        // image code is later compared with.
        imgCode.setImageBitmap(ImageCode.getInstance().createBitmap());
        tvBack.setText(getString(R.string.cancel));
        titleTV.setText(getString(R.string.verification_phone));
        btnNext.setText(R.string.complete);
        mDialog = CustomDialogFactory.showLoadingDialog(this);
    }

    @Override
    protected void setListener() {
        imgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture asks ImageCode for a fresh bitmap.
                imgCode.setImageBitmap(ImageCode.getInstance().createBitmap());
            }
        });
        llBackTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays clickable once it has been enabled, so this flag is what blocks
                // a request when either code has the wrong length.
                if (isOK) {
                    mDialog.show();
                    Api.get().resetPassword(phoneNum,password,edVerification.getText().toString().trim(), new ApiResponseHandler() {
                        @Override
                        public void onSuccess(ApiResponse resp) {
                            // Only on success is the dialog cancelled, the application's
                            // finishReset called and this screen finished.
                            mDialog.cancel();
                            BaseApplication application = (BaseApplication) getApplication();
                            application.finishReset();
                            finish();
                        }

                        @Override
                        public void onError(ApiResponse resp) {
                            // A rejected reply shows the server's message, while a failed request
                            // shows a generic network error.
                            showShortToast(resp.message);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            showShortToast(R.string.network_failure_message);
                        }

                        @Override
                        public void onComplete() {
                            mDialog.hide();
                        }
                    });
                }
            }
        });
        edVerification.addTextChangedListener(verifyWatcher);
        edImageCode.addTextChangedListener(imageCodeWatcher);
        tvGetVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image code is checked in order. An empty field gets one error, a mismatch
                // with ImageCode's current code (compared ignoring case) gets another, and only a
                // match requests an SMS code.
                if (edImageCode.getText().toString().trim().length() == 0) {
                    edImageCode.setError(getString(R.string.input_image_verify));
                } else if (!edImageCode.getText().toString().trim().equalsIgnoreCase(ImageCode.getInstance().getCode())) {
                    edImageCode.setError(getString(R.string.verify_error));
                } else {
                    getVerificationCode();
                }
            }
        });
    }

    private void getVerificationCode() {
        // Ignores taps while a request is in flight. onComplete clears the flag so that a later
        // tap can ask again.
        if (!isGetting) {
            isGetting = true;
            Api.get().resetSms(phoneNum, new ApiResponseHandler() {
                @Override
                public void onSuccess(ApiResponse resp) {
                    // Starts a countdown on the send label lasting 60000 ms and ticking every 1000
                    // ms, which gives sixty one-second ticks.
                    TimeCountUtil timeCountUtil = new TimeCountUtil(ResetPasswordTwoUI.this, 60000L, 1000L, tvGetVerification);
                    timeCountUtil.start();
                }

                @Override
                public void onError(ApiResponse resp) {
                    showShortToast(resp.message);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    showShortToast(getString(R.string.get_verify_failed));
                }

                @Override
                public void onComplete() {
                    isGetting = false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared loading dialog when the activity is destroyed.
        mDialog.dismiss();
    }

    /**
     * Both watchers re-run the readiness check on every edit of their field.
     */
    TextWatcher verifyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isPreparing();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher imageCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isPreparing();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Enables the complete button when the trimmed SMS code and the trimmed image code are each
     * exactly four characters. For example, "1234" and "ab12" enable it, while "123" or "12345" in
     * either field disables it. Only lengths are checked here; the image code's content is
     * compared only in the send-code handler.
     */
    public void isPreparing() {
        String verifyCode = edVerification.getText().toString().trim();
        String imageCode = edImageCode.getText().toString().trim();
        if (verifyCode.length() == 4 && imageCode.length() == 4) {
            btnNext.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_login_selector));
            btnNext.setTextColor(ContextCompat.getColor(this, R.color.white));
            btnNext.setClickable(true);
            isOK = true;
        } else {
            btnNext.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_login_useless));
            btnNext.setTextColor(ContextCompat.getColor(this, R.color.text_gray_color));
            // The disabled branch leaves the button clickable and relies on isOK in the click
            // handler.
            isOK = false;
        }
    }

}
