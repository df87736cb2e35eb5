/*
 * First registration step: the user enters a phone number and a password, and a next button moves
 * on once both pass a local check. Text watchers on both fields call isPreparing on every edit,
 * which restyles btnNext and sets isOK. Tapping next with isOK true shows a loading dialog and
 * asks the server to check the phone number. On success it starts RegisterTwoUI with the trimmed
 * phone and password as extras. With isOK false, the tap toasts the first rule the input breaks.
 * The eye control toggles masking of the password, and the clear control empties it.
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

public class RegisterFirstUI extends BaseActivity {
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
    protected RelativeLayout rlEye;//显示输入密码
    @InjectView(R.id.rl_clear)
    protected RelativeLayout rlClear;//清空输入密码
    @InjectView(R.id.img_eye)
    protected ImageView imgEye;

    @InjectView(R.id.ed_user)
    public EditText userET;
    @InjectView(R.id.ed_password)
    public EditText passwordET;

    /**
     * Flipped on each eye tap; true means the password is shown as plain text.
     */
    private boolean passwordShow = false;

    private String TAG = RegisterFirstUI.class.getSimpleName();
    /**
     * Set only by isPreparing; it starts false, so a tap before any edit goes to the toast
     * branches.
     */
    private boolean isOK = false;

    /**
     * Created once in initView, shown for each phone check, hidden when the check ends, and
     * dismissed in onDestroy.
     */
    private Dialog mDialog;

    /**
     * 注册第一步，设置手机号与密码
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        tvBack.setText(getString(R.string.cancel));
        ivBack.setVisibility(View.GONE);
        titleTV.setText(getString(R.string.phone_register));
        userET.setInputType(InputType.TYPE_CLASS_PHONE);
        mDialog = CustomDialogFactory.showLoadingDialog(this);
    }

    @Override
    protected void setListener() {
        llBackOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The else branches test the phone first: for a valid number with the password
                // "12345" (trimmed length 5), the phone test passes and the please_set_password
                // toast is shown.
                if (isOK) {
                    mDialog.show();
                    // The request sends the trimmed phone text; the success path reads both fields
                    // again when it builds the extras for RegisterTwoUI.
                    Api.get().checkPhoneNum(userET.getText().toString().trim(), new ApiResponseHandler() {
                        @Override
                        public void onSuccess(ApiResponse resp) {
                            // hide keeps the dialog for reuse; onComplete hides it again for the
                            // error and failure paths.
                            mDialog.hide();
                            Intent intent = new Intent(RegisterFirstUI.this, RegisterTwoUI.class);
                            intent.putExtra("phone", userET.getText().toString().trim());
                            intent.putExtra("password", passwordET.getText().toString().trim());
                            startActivity(intent);
                        }

                        @Override
                        public void onError(ApiResponse resp) {
                            showShortToast(resp.message);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // A transport failure reuses the phone-number error toast, whereas
                            // onError shows the server's own message.
                            showShortToast(R.string.phone_num_error);
                        }

                        @Override
                        public void onComplete() {
                            mDialog.hide();
                        }
                    });
                } else if (!CommonAPI.isMobileNum(userET.getText().toString().trim())) {
                    showShortToast(R.string.phone_num_error);
                } else if (passwordET.getText().toString().trim().length() <= 5) {
                    showShortToast(R.string.please_set_password);
                }
            }
        });
        rlEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HideReturnsTransformationMethod shows the password as plain text;
                // PasswordTransformationMethod masks it again.
                passwordShow = !passwordShow;
                if (passwordShow) {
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
                // Setting the text fires passwordWatcher, which hides the clear control and
                // recomputes isOK.
                passwordET.setText("");
            }
        });

        passwordET.addTextChangedListener(passwordWatcher);
        userET.addTextChangedListener(userWatcher);
    }


    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // isPreparing runs first, so the button's state matches the new text. A password of
            // only spaces trims to length 0 and hides the clear control.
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
     * Both watchers call this on every keystroke. For example "abc123" (trimmed length 6) with a
     * valid mobile number enables next, while "abc12" does not.
     */
    public void isPreparing() {
        //手机号有效且密码长度大于5时可进行下一步
        if (passwordET.getText().toString().trim().length() > 5 && userET.getText().toString().trim().length() > 0 && CommonAPI.isMobileNum(userET.getText().toString().trim())) {
            // Active style: the login button selector with white text.
            btnNext.setBackground(ContextCompat.getDrawable(RegisterFirstUI.this, R.drawable.btn_login_selector));
            btnNext.setTextColor(ContextCompat.getColor(RegisterFirstUI.this, R.color.white));
            btnNext.setClickable(true);
            isOK = true;
        } else {
            // Inactive style: the unusable shape with gray text; the click listener still runs,
            // but with isOK false it only toasts.
            btnNext.setBackground(ContextCompat.getDrawable(RegisterFirstUI.this, R.drawable.shape_login_useless));
            btnNext.setTextColor(ContextCompat.getColor(RegisterFirstUI.this, R.color.text_gray_color));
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
        // Dismissing the dialog here keeps its window from outliving the activity.
        mDialog.dismiss();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
