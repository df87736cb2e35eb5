/*
 * Shows the recovery web page inside a header with a back control and a feedback entry. onCreate
 * binds the views, labels the header, loads GlobalInfo.URL_RECOVERY into the web view, then
 * attaches the listeners. Back simply finishes the activity, while the feedback entry opens
 * FeedbackUI through the base class's startActivity(Class) overload.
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
import com.ralrorix.livestream.client.common.GlobalInfo;
import com.ralrorix.livestream.client.component.CommonWebView;

public class RecoveryUI extends BaseActivity {

    @InjectView(R.id.ll_back)
    public LinearLayout llBack;
    @InjectView(R.id.tv_back)
    public TextView tvBack;
    @InjectView(R.id.title)
    protected TextView titleTV;
    @InjectView(R.id.tv_right)
    protected TextView tvRight;
    @InjectView(R.id.my_webview)
    protected CommonWebView my_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_recovery);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // Must run before the setText calls below, since every injected field is null until then.
        ButterKnife.inject(this);
        tvBack.setText(getString(R.string.setting));
        titleTV.setText(getString(R.string.recovery));
        // The feedback entry opens FeedbackUI (see setListener).
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getString(R.string.feedback));
        // Loading starts during initView, before the click listeners are attached.
        my_webview.loadUrl(GlobalInfo.URL_RECOVERY);
    }

    @Override
    protected void setListener() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FeedbackUI.class);
            }
        });
    }

}
