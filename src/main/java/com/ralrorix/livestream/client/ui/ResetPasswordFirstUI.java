/*
 * Drives the first reset screen. onCreate inflates the layout, binds the views and registers
 * listeners, and from then on the two text watchers re-run isPreparing on every edit to decide
 * whether the next button is active. The isOK flag they set is the only guard on the next button's
 * click. That click shows the shared loading dialog, asks the server to check the phone number and
 * forwards the trimmed phone and password as the extras "phone" and "password". The eye and clear
 * buttons act only on the password field, and the dialog created in initView is reused for each
 * request and dismissed in onDestroy.
 */
package com.ralrorix.livestream.client.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.livestream.client.common.CustomDialogFactory;
import com.ralrorix.net.Api;
import com.ralrorix.net.ApiResponse;
import com.ralrorix.net.handler.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * First step of the password reset. It collects a phone number and a new password, calls
 * checkPhoneNumAlready, and only on success opens ResetPasswordTwoUI with both values.
 */
public class ResetPasswordFirstUI extends BaseActivity {

    @InjectView(R.id.ll_back)
    public LinearLayout llBackOne;
    @InjectView(R.id.tv_back)
    public TextView tvBack;
    @InjectView(R.id.iv_back)
    public ImageView ivBack;

    @InjectView(R.id.title)
    protected TextView titleTV;
    @InjectView(R.id.btn_next)
    protected Button btnNext;
    @InjectView(R.id.rl_eye)
    protected RelativeLayout rlEye;
    @InjectView(R.id.rl_clear)
    protected RelativeLayout rlClear;
    @InjectView(R.id.img_eye)
    protected ImageView imgEye;
    @InjectView(R.id.ed_user)
    public EditText userET;
    @InjectView(R.id.ed_password)
    public EditText passwordET;

    /**
     * Tracks whether the password is shown as plain text; it starts hidden and flips on each eye
     * tap.
     */
    private boolean passwordShow = false;

    private String TAG = ResetPasswordFirstUI.class.getSimpleName();

    /**
     * Set only by isPreparing and true while both fields pass its checks.
     */
    private boolean isOK = false;

    /**
     * Loading dialog created once in initView, shown before the phone check and hidden when it
     * ends.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because ButterKnife.inject there looks up views
        // in it. setListener relies on the fields that inject fills.
        setContentView(R.layout.ui_register_first);
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        ButterKnife.inject(this);
        tvBack.setText(getString(R.string.login));
        titleTV.setText(getString(R.string.reset_password));
        // The phone input type brings up a numeric phone keypad for the number field.
        userET.setInputType(InputType.TYPE_CLASS_PHONE);

        mDialog = CustomDialogFactory.showLoadingDialog(this);
    }

    @Override
    protected void setListener() {
        rlEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping first and then testing the new value keeps the icon and the
                // transformation in step. The first tap shows the text with the show icon, and the
                // second tap hides it again.
                passwordShow = !passwordShow;
                if (passwordShow) {//显示密码
                    imgEye.setImageResource(R.drawable.ic_login_show);
                    passwordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    imgEye.setImageResource(R.drawable.ic_login_hide);
                    passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        rlClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires passwordWatcher, which then hides this clear button and
                // re-runs isPreparing.
                passwordET.setText("");
            }
        });
        llBackOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless isPreparing last accepted both fields. The button stays
                // clickable once it has been enabled, so this flag is what blocks requests.
                if (isOK) {
                    mDialog.show();
                    Api.get().checkPhoneNumAlready(userET.getText().toString().trim(), new ApiResponseHandler() {
                        @Override
                        public void onSuccess(ApiResponse resp) {
                            mDialog.hide();
                            // The extras carry the same trimmed number that was sent to
                            // checkPhoneNumAlready, and the password is trimmed too, so leading or
                            // trailing spaces never reach the next screen.
                            Intent intent = new Intent(ResetPasswordFirstUI.this, ResetPasswordTwoUI.class);
                            intent.putExtra("phone", userET.getText().toString().trim());
                            intent.putExtra("password", passwordET.getText().toString().trim());
                            startActivity(intent);
                        }

                        @Override
                        public void onError(ApiResponse resp) {
                            // A rejected reply shows the server's own message, while a failed
                            // request shows a fixed phone-number error.
                            showShortToast(resp.message);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            showShortToast(R.string.phone_num_error);
                        }

                        @Override
                        public void onComplete() {
                            mDialog.hide();
                        }
                    });
                }
            }
        });
        passwordET.addTextChangedListener(passwordWatcher);
        userET.addTextChangedListener(userWatcher);
    }

    /**
     * Runs the readiness check on every password edit. It shows the clear button only while the
     * trimmed password is non-empty, so a password made only of spaces keeps the button hidden.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isPreparing();
            if (passwordET.getText().toString().trim().length() > 0) {
                rlClear.setVisibility(View.VISIBLE);
            } else {
                rlClear.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Re-runs the readiness check on every edit of the phone number.
     */
    TextWatcher userWatcher = new TextWatcher() {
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
     * Enables the next button only when the trimmed password has at least six characters and the
     * trimmed number is non-empty and passes CommonAPI.isMobileNum. For example, the
     * five-character password "abcde" fails the length test and "abcdef" passes it. Each branch
     * swaps the button's background and text colour and sets isOK to match.
     */
    public void isPreparing() {
        if (passwordET.getText().toString().trim().length() > 5
                && userET.getText().toString().trim().length() > 0
                && CommonAPI.isMobileNum(userET.getText().toString().trim())) {
            btnNext.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_login_selector));
            btnNext.setTextColor(ContextCompat.getColor(this, R.color.white));
            btnNext.setClickable(true);
            isOK = true;
        } else {
            btnNext.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_login_useless));
            btnNext.setTextColor(ContextCompat.getColor(this, R.color.text_gray_color));
            // The disabled branch leaves the clickable state as it was, so isOK alone keeps the
            // click handler from sending a request.
            isOK = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it does not outlive the activity.
        mDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
