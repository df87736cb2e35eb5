/*
 * Final registration step: takes the phone number and password handed over by the previous screen
 * and collects a username, an email and the number in edQqNum. It registers the account, then logs
 * in straight away with the same phone number and password. Text watchers keep isOK and the next
 * button's look in step with whether all three fields are filled, and a click also needs check()
 * to pass. Login success opens the main screen and stores the session in UserModel, and both
 * requests share the loading dialog mDialog.
 */
package com.ralrorix.livestream.client.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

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

public class RegisterThreeUI extends BaseActivity {
	@InjectView(R.id.ll_back)
	public LinearLayout llBack;
	@InjectView(R.id.tv_back)
	public TextView tvBack;
	@InjectView(R.id.title)
	protected TextView titleTV;
	@InjectView(R.id.ed_username)
	protected EditText edUsername;
	@InjectView(R.id.ed_email)
	protected EditText edEmail;
	@InjectView(R.id.ed_qq_num)
	protected EditText edQqNum;
	@InjectView(R.id.btn_next)
	protected Button btnNext;

	/**
	 * Both come from the intent extras "phone" and "password" in initData and are sent unchanged
	 * to register and login; they stay null if the extras are missing.
	 */
	private String phoneNum;
	private String password;

	private boolean isOK;

	private String TAG =RegisterThreeUI.class.getSimpleName();

	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_register_three);

		// initData runs first so phoneNum and password are set before any listener can fire, and
		// initView must come before setListener because it injects the views the listeners attach
		// to.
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

		tvBack.setText(getString(R.string.last_step));
		titleTV.setText(getString(R.string.user_info_complete));

		mDialog = CustomDialogFactory.showLoadingDialog(this);

	}

	@Override
	protected void setListener() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		edUsername.addTextChangedListener(usernameWatcher);
		edEmail.addTextChangedListener(emailWatcher);
		edQqNum.addTextChangedListener(qqWatcher);

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isOK only means the fields are non-empty; check() then applies the length and
				// email rules and marks each failing field.
				if (isOK && check()) {
					mDialog.show();
					String username = edUsername.getText().toString().trim();
					String qq = edQqNum.getText().toString().trim();
					String email = edEmail.getText().toString().trim();

					//注册
					Api.get().register(username, password, email, phoneNum, qq, new ApiResponseHandler() {
						@Override
						public void onSuccess(ApiResponse resp) {
							Log.e(TAG,"register onSuccess");
							mDialog.hide();

							showShortToast(R.string.register_success);
							registerSuccess();
						}

						@Override
						public void onError(ApiResponse resp) {
							Log.e(TAG,"register onError");
							showShortToast(resp.message);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							Log.e(TAG,"register onFailure");
							showShortToast(R.string.network_failure_message);
						}

						@Override
						public void onComplete() {
							// onError and onFailure leave the dialog showing; this handler hides
							// it.
							mDialog.hide();
						}
					});
				}
			}
		});
	}


	/**
	 * Logs in with the phone number as the account and the password from the intent. The dialog is
	 * shown again because register's success path has just hidden it.
	 */
	public void registerSuccess() {
		mDialog.show();
		//登录
		Api.get().login(phoneNum, password, new ApiResponseHandler() {
			@Override
			public void onSuccess(ApiResponse resp) {
				// onLoginSuccess starts and finishes activities, so it is posted to the UI thread
				// instead of running on the thread that delivers the response.
				RegisterThreeUI.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onLoginSuccess(resp);
					}
				});
			}

			@Override
			public void onError(ApiResponse resp) {
				showShortToast(R.string.user_error);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				showShortToast(R.string.network_failure_message);
			}

			@Override
			public void onComplete() {
				// Dismisses rather than hides the dialog; Dialog.show can still bring it back if
				// the user taps next again after an error.
				mDialog.dismiss();
			}
		});
	}


	/**
	 * Opens MainActivityUI and finishes this screen. It then records the session from the
	 * response's "user" string and "balance" number together with the current time, and calls
	 * finishStartAndRegister on the application.
	 */
	private void onLoginSuccess(ApiResponse resp) {
		Intent intent = new Intent(this, MainActivityUI.class);
		startActivity(intent);
		finish();
		UserModel.get(this).login(resp.getString("user"), resp.getDouble("balance"), System.currentTimeMillis());
		BaseApplication application = (BaseApplication) getApplication();
		application.finishStartAndRegister();
	}


	/**
	 * Runs all three rules without stopping at the first failure, so every bad field shows its
	 * error at once: a username under 3 characters, an edQqNum value under 5, or an email that
	 * CommonAPI rejects. For example, "ab" and "1234" with an accepted email set errors on the
	 * first two fields and return false.
	 */
	public boolean check(){
		boolean isSuccess=true;
		String username = edUsername.getText().toString().trim();
		String qq= edQqNum.getText().toString().trim();
		String email =edEmail.getText().toString().trim();
		if (username.length()<3){
			edUsername.setError(getString(R.string.user_error));
			isSuccess = false;
		}if (qq.length()<5){
			edQqNum.setError(getString(R.string.qq_error));
			isSuccess = false;
		}if (!CommonAPI.isEmailAddressFormat(email)){
			edEmail.setError(getString(R.string.email_error));
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * The three watchers are identical: any edit in the username, email or edQqNum field reruns
	 * isPreparing.
	 */
	TextWatcher qqWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isPreparing();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	TextWatcher emailWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isPreparing();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	TextWatcher usernameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isPreparing();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Trims each field before measuring, so a field of only spaces counts as empty. For example, a
	 * username of "  " with the other two fields filled gives the grey shape_login_useless style
	 * and sets isOK to false.
	 */
	public void isPreparing() {
		String username = edUsername.getText().toString().trim();
		String qq= edQqNum.getText().toString().trim();
		String email =edEmail.getText().toString().trim();

		if (email.length() > 0 && qq.length()>0&&username.length()>0) {
			btnNext.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_login_selector));
			btnNext.setTextColor(ContextCompat.getColor(this, R.color.white));
			btnNext.setClickable(true);
			isOK = true;
		} else {
			btnNext.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_login_useless));
			btnNext.setTextColor(ContextCompat.getColor(this, R.color.text_gray_color));
			isOK = false;
		}
	}
}
