/*
 * Second registration step: verifies the phone number from the intent with an SMS code, guarded by
 * a locally drawn image code. The user first types the image code shown in imgCode. Tapping
 * tvGetVerification compares that input with ImageCode's code and only then asks the server to
 * send an SMS. Once both inputs hold four characters the next button is enabled, and a click
 * checks the SMS code with the server before opening RegisterThreeUI with the same phone number
 * and password.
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

public class RegisterTwoUI extends BaseActivity {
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

	private Dialog mDialog;

	private String TAG =RegisterTwoUI.class.getSimpleName();
	/**
	 * Blocks a second sms request while one is in flight; it is cleared in onComplete.
	 */
	private boolean isGetting = false;// 是否正在获取验证码

	private String phoneNum;
	private String password;

	/**
	 * True only while both code fields hold exactly four characters, as set by isPreparing.
	 */
	private boolean isOK;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_register_two);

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
		// Draws the first image code. The same ImageCode instance is later asked for getCode when
		// tvGetVerification is tapped.
		imgCode.setImageBitmap(ImageCode.getInstance().createBitmap());
		tvBack.setText(getString(R.string.last_step));
		titleTV.setText(getString(R.string.verification_phone));

		mDialog = CustomDialogFactory.showLoadingDialog(this);
	}

	@Override
	protected void setListener() {
		imgCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				// isOK checks only the lengths; whether the SMS code is right is decided by
				// checkCode on the server.
				if (isOK) {
					mDialog.show();

					//验证码
					String code = edVerification.getText().toString().trim();
					Api.get().checkCode(phoneNum, code, new ApiResponseHandler() {
						@Override
						public void onSuccess(ApiResponse resp) {
							mDialog.hide();
							// Forwards phone and password unchanged because RegisterThreeUI reads
							// them from these extras for register and login. This screen is not
							// finished, so going back returns to it.
							Intent intent = new Intent(RegisterTwoUI.this, RegisterThreeUI.class);
							intent.putExtra("phone",phoneNum);
							intent.putExtra("password",password);
							startActivity(intent);
						}

						@Override
						public void onError(ApiResponse resp) {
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
				// An empty image code and a wrong one get different errors. The comparison trims
				// and ignores case, so an input of " aB3x " matches a code of "AB3X".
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
		if (!isGetting){
			isGetting =true;
			Api.get().sms(phoneNum, new ApiResponseHandler() {
				@Override
				public void onSuccess(ApiResponse resp) {
					// Counts down 60 seconds (60000 ms) in 1-second steps on tvGetVerification
					// once the server accepts the request.
					TimeCountUtil timeCountUtil = new TimeCountUtil(RegisterTwoUI.this, 60000L, 1000L, tvGetVerification);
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
					isGetting =false;
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the loading dialog from outliving the activity's window.
		mDialog.dismiss();
	}
	/**
	 * Both watchers rerun isPreparing on every edit of their field.
	 */
	TextWatcher verifyWatcher = new TextWatcher() {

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

	TextWatcher imageCodeWatcher = new TextWatcher() {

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
	 * Needs exactly four trimmed characters in each field: "1234" and "ab12" enable the button
	 * with the btn_login_selector style. "12345" in either field switches back to
	 * shape_login_useless and sets isOK to false.
	 */
	public void isPreparing() {
		String code = edVerification.getText().toString().trim();
		String imageCode =edImageCode.getText().toString().trim();

		if (code.length() == 4&&imageCode.length()==4) {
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
