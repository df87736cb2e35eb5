/*
 * Activity with a title text and a back icon. Both setTitle overloads write into titleTV rather
 * than the window title, and a tap on the icon reaches onBackPressed through onBack.
 */
package com.ralrorix.livestream.client.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;

public class TitleBackUI extends BaseActivity {
    @InjectView(R.id.title)
    protected TextView titleTV;
    @InjectView(R.id.iv_back)
    protected ImageView ivBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setListener() {


    }

    @Override
    protected void initView() {

    }


    /**
     * titleTV is null until the views are injected, so a call before injection throws
     * NullPointerException.
     */
    public void setTitle(String title) {
        titleTV.setText(title);
    }

    /**
     * Overrides Activity.setTitle(int) so the string resource goes to titleTV.
     */
    @Override
    public void setTitle(int resId) {
        titleTV.setText(resId);
    }

    @OnClick(R.id.iv_back)
    public void onBack() {
        onBackPressed();
    }

}
