/*
 * Shows the signed-in user's profile with a masked phone number, email, QQ and balance. onCreate
 * sets the layout and then calls initView, which binds the views and fills them from UserModel.
 * setListener then makes the back row close the screen.
 */
package com.ralrorix.livestream.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.model.UserModel;

import java.text.DecimalFormat;

public class UserUI extends BaseActivity {

	@InjectView(R.id.ll_back)
	public LinearLayout llBack;
	@InjectView(R.id.tv_back)
	public TextView tvBack;
	@InjectView(R.id.title)
	protected TextView titleTV;

	@InjectView(R.id.tv_phone_num)
	protected TextView tvPhoneNum;
	@InjectView(R.id.tv_balance)
	protected TextView tvBalance;
	@InjectView(R.id.tv_email)
	protected TextView tvEmail;
	@InjectView(R.id.tv_qq)
	protected TextView tvQq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_user);
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		// Binding needs the views from setContentView, so initView must run after the layout is
		// set, as onCreate does.
		ButterKnife.inject(this);
		UserModel user = UserModel.get(this).getUser();
		tvBack.setText(getString(R.string.setting));
		titleTV.setText(getString(R.string.mine_user));
		String number = user.number;
		// Only 11-character numbers are shown, masked. For any other length, tvPhoneNum keeps
		// whatever text the layout gives it.
		if (number.length() == 11) {
			// Mask the middle four digits of the phone number
			StringBuffer sb = new StringBuffer();
			// For example "13812345678" gives "138" here and "5678" below, so the screen shows
			// "138****5678", with characters 3 to 6 hidden.
			sb.append(number.substring(0, 3));
			sb.append("****");
			sb.append(number.substring(7, 11));
			tvPhoneNum.setText(sb.toString());
		} 
		tvEmail.setText(user.email);
		tvQq.setText(user.qq);
		
		// Gives at least one integer digit and exactly two decimals, so 5 shows as "5.00", 0.5 as
		// "0.50" and 1234.567 as "1234.57".
		DecimalFormat df = new DecimalFormat("######0.00");  
		String balance = df.format(UserModel.getBalance());
		tvBalance.setText("￥"+balance);
	}

	@Override
	protected void setListener() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
