/*
 * Runs a countdown on a verification-code button's text view. The caller sets the total time and
 * the tick interval, and start() from CountDownTimer begins it. On each tick the view stops taking
 * clicks, shows the whole seconds left, and gets the inactive background and default text colour.
 * On finish the active background, white text and the re-get label return, and clicks are allowed
 * again.
 */
package com.ralrorix.livestream.client.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.ralrorix.livestream.client.R;

/**
 * 进行计时倒计时显示
 */

public class TimeCountUtil extends CountDownTimer {

    /**
     * Each tick and the finish callback write to this view, so it must stay valid until the timer
     * ends or is cancelled.
     */
    private TextView tvBtn;
    private Context mContext;

    /**
     *
     * @param millisInFuture
     *              每次计时的总数
     * @param countDownInterval
     *              每次减数的时间
     * @param tvGetVerifyCode
     */
    public TimeCountUtil(Context context, long millisInFuture, long countDownInterval, TextView tvGetVerifyCode) {
        super(millisInFuture, countDownInterval);
        this.mContext = context;
        this.tvBtn = tvGetVerifyCode;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {
        //   防止重复点击
        tvBtn.setClickable(false);
        // Integer division drops the fraction, so 59999 ms left shows "59 S" and 1500 ms shows "1
        // S".
        tvBtn.setText(millisUntilFinished / 1000 + " S");
        //   显示不可点击样式
        tvBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_login_useless));
        tvBtn.setTextColor(ContextCompat.getColor(mContext, R.color.text_default_color));
    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
        // The button's look is restored before its click is re-enabled, so a click only works once
        // the active styling is in place.
        tvBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_login_selector));
        tvBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        tvBtn.setText(mContext.getString(R.string.re_get_verify_code));
        tvBtn.setClickable(true);
    }
}
