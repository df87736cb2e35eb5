/*
 * Drives the login screen: onCreate binds views, sets input limits, wires listeners and registers
 * the activity with the application. Each edit in either field reruns isPreparing, which enables
 * the login button and sets isOk only while both trimmed fields are non-empty. A login tap
 * validates the phone number and password length, blocks double submission through the submitting
 * flag, shows a loading dialog and calls the login API, and onComplete clears the flag and closes
 * the dialog. On success it opens the main screen, stores the user in UserModel, creates a
 * Telteria client on a path built from the hashed user id and notifies the application.
 */
package com.ralrorix.livestream.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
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
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.mikepenz.iconics.context.IconicsContextWrapper;
import com.telteria.client.Telteria;
import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.livestream.client.common.CustomDialogFactory;
import com.ralrorix.livestream.client.model.UserModel;
import com.ralrorix.net.Api;
import com.ralrorix.net.ApiResponse;
import com.ralrorix.net.handler.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * isOk, submitting and mDialog are shared state between the text watchers, the login click handler
 * and onPause.
 */
public class LoginActivityUI extends BaseActivity {
    @InjectView(R.id.title)
    protected TextView titleTV;
    @InjectView(R.id.iv_back)
    protected ImageView ivBack;
    @InjectView(R.id.rl_clear)
    protected RelativeLayout rlClear;
    @InjectView(R.id.rl_eye)
    protected RelativeLayout rlEye;
    @InjectView(R.id.img_eye)
    protected ImageView imgEye;
    @InjectView(R.id.tv_reset_password)
    protected TextView tvResetPassword;
    /**
     * Written only by isPreparing; true while both fields hold non-whitespace text.
     */
    private boolean isOk;

    /**
     * Whether the password is shown as plain text; starts false, so the field begins masked, and
     * the eye control flips it.
     */
    private boolean passwordShow = false;
    private String TAG = LoginActivityUI.class.getSimpleName();

    @InjectView(R.id.ll_back)
    public LinearLayout llBack;
    @InjectView(R.id.tv_back)
    public TextView tvBack;
    @InjectView(R.id.ed_user)
    public EditText userET;
    @InjectView(R.id.ed_password)
    public EditText passwordET;
    @InjectView(R.id.btn_login)
    public Button btnLogin;
    /**
     * Loading dialog for the latest login request; replaced on each submission, dismissed in
     * onComplete and cancelled in onPause if still showing.
     */
    Dialog mDialog;
    /**
     * True from sending a request until its onComplete runs, so extra taps in between send
     * nothing.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login);
        // Views must be bound before initView and setListener touch them, otherwise those fields
        // are still null.
        ButterKnife.inject(this);
        initView();
        setListener();
        BaseApplication application = (BaseApplication) getApplication();
        application.addActivity(this);
    }

    @Override
    protected void initView() {
        ivBack.setVisibility(View.GONE);
        tvBack.setText(getString(R.string.cancel));
        titleTV.setText(getString(R.string.login));
        // Usernames are capped at 20 characters and may contain only letters, digits, '_' and '-'.
        userET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20),new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                for (int i = start; i < end; i++)
                {
                    // One disallowed character rejects the whole insertion: pasting "ab c" adds
                    // nothing at all, not "abc".
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_") && !Character.toString(source.charAt(i)).equals("-"))
                    {
                        return "";
                    }
                }
                // Returning null keeps the inserted text exactly as typed.
                return null;
            }
        }});
        // Passwords are cut at 16 characters, with no limit on which characters are allowed.
        passwordET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setListener() {
        tvResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ResetPasswordFirstUI.class);
            }
        });
        rlEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between plain and masked display, and the eye icon is switched to match
                // the new state.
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
                // Setting the text fires passwordWatcher, which hides this clear control and
                // disables the login button again.
                passwordET.setText("");
            }
        });
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until both fields hold a mobile number and a password of 6 or more characters,
                // a tap only shows a hint and sends nothing. The phone number is checked first.
                if (!isOk || !CommonAPI.isMobileNum(userET.getText().toString().trim())
                        || passwordET.getText().toString().trim().length() <= 5) {
                    if (!CommonAPI.isMobileNum(userET.getText().toString().trim())) {
                        showShortToast(R.string.phone_num_error);
                    } else if (passwordET.getText().toString().trim().length() <= 5) {
                        showShortToast(R.string.please_set_password);
                    }
                    return;
                }

                // Ignores taps while a request is still in flight.
                if (submitting)
                    return;

                submitting = true;

                String username = userET.getText().toString().trim();
                String password = passwordET.getText().toString().trim();

                if (username.length() == 0 || password.length() == 0) {
                    return;
                }

                Api api = Api.get();
                // The dialog is shown before the request is sent, so it covers the whole wait
                // until onComplete closes it.
                mDialog = CustomDialogFactory.showLoadingDialog(LoginActivityUI.this);
                mDialog.show();
                api.login(username, password, new ApiResponseHandler() {
                    @Override
                    public void onSuccess(final ApiResponse resp) {
                        // Posts to the UI thread because onLoginSuccess starts and finishes
                        // activities.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLoginSuccess(resp);
                            }
                        });
                    }

                    @Override
                    public void onError(final ApiResponse resp) {
                        // An error answer from the server shows login_error; a transport failure
                        // goes to onFailure and shows the network message instead.
                        Toast.makeText(LoginActivityUI.this, R.string.login_error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Toast.makeText(LoginActivityUI.this, R.string.network_failure_message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // Clearing submitting lets the next tap send a new request.
                        submitting = false;
                        mDialog.dismiss();
                    }
                });

            }
        });
        passwordET.addTextChangedListener(passwordWatcher);
        userET.addTextChangedListener(userWatcher);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Iconics so views inflated by this activity can use its icon
        // fonts.
        super.attachBaseContext(IconicsContextWrapper.wrap(newBase));
    }

    private void onLoginSuccess(ApiResponse resp) {

        Intent intent = new Intent(this, MainActivityUI.class);
        startActivity(intent);
        finish();

        // Stores the 'user' value and the 'balance' number from the response, stamped with the
        // current time in milliseconds.
        UserModel.get(this).login(resp.getString("user"), resp.getDouble("balance"), System.currentTimeMillis());

        // Hashes the id of the user just stored with getMD5Str, so the Telteria path differs for
        // each user.
        String id = CommonAPI.getInstance().getMD5Str(UserModel.get(this).getUser().id + "");
        new Telteria("https://YOUR_APP_ID.wilddogio.com/bridge/" + id + "/devices");

        BaseApplication ba = (BaseApplication) getApplication();
        ba.finishStartAndRegister();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mDialog is null until the first login tap, hence the null check before cancelling a
        // dialog left open.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

    /**
     * Sole place that sets isOk and the button's look. For example, user "abc" with an empty
     * password gives the grey disabled button; typing one password character switches it to the
     * enabled style.
     */
    public void isPreparing() {
        if ((passwordET.getText().toString().trim().length() > 0) &&
                (userET.getText().toString().trim().length() > 0)) {
            btnLogin.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_login_selector));
            btnLogin.setTextColor(ContextCompat.getColor(this, R.color.white));
            btnLogin.setClickable(true);
            isOk = true;
        } else {
            btnLogin.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_login_useless));
            btnLogin.setTextColor(ContextCompat.getColor(this, R.color.text_gray_color));
            btnLogin.setClickable(false);
            isOk = false;
        }
    }


    /**
     * Keeps the button state and the clear control in step with the password; a password of only
     * spaces trims to empty, so the clear control is hidden.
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
     * Only reruns isPreparing, since the user field has no clear control.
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

}
