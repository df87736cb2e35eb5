/*
 * Hosts the main screen, with two pages, an activity list and a device page, held in a ViewPager
 * and kept in step with a tab bar. onCreate binds views, builds the tabs, wires listeners, sets up
 * DeviceManager and starts ActivityNotifyService, and onDestroy tears DeviceManager down. The
 * right-hand button creates an activity on tab 0 and opens device search otherwise, and a
 * successful create refreshes the list through onActivityResult. Every resume checks the server's
 * client version, and the back key needs two presses within two seconds to end the process.
 */
package com.ralrorix.livestream.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.livestream.client.common.GlobalKey;
import com.ralrorix.livestream.client.stream.DeviceManager;
import com.ralrorix.livestream.client.utils.TabEntity;
import com.ralrorix.livestream.client.utils.ViewFindUtils;
import com.ralrorix.net.Api;
import com.ralrorix.net.ApiResponse;
import com.ralrorix.net.handler.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * mTitles, mIconSelectIds, mIconUnselectIds and mFragments are all indexed by tab position, so
 * they must keep the same length and order.
 */
public class MainActivityUI extends BaseActivity {

    private String TAG = MainActivityUI.class.getSimpleName();
    @InjectView(R.id.title)
    public TextView titleTV;
    @InjectView(R.id.rl_setting)
    public RelativeLayout rlUser;
    @InjectView(R.id.rl_right)
    public RelativeLayout rlRight;
    @InjectView(R.id.img_right)
    public ImageView imgRight;

    /**
     * Tab titles, also shown in the title bar. Index 0 pairs with the activity list fragment and
     * index 1 with the device fragment.
     */
    private String[] mTitles = {"活动", "设备"};
    private int[] mIconUnselectIds = {
            R.drawable.ic_activity_unchecked, R.drawable.ic_device_unchecked};
    private int[] mIconSelectIds = {
            R.drawable.ic_activity_checked, R.drawable.ic_device_checked};
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private CommonTabLayout mTabLayout;
    private ViewPager mViewPager;
    ActivityListFragmentUI activityListFragmentUI;
    DeviceFragmentUI deviceFragmentUI;
    private View mDecorView;
    /**
     * Time of the last back press that showed the exit prompt. It starts at 0, so the first press
     * always prompts.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_main);
        ButterKnife.inject(this);
        // The title is set for tab 0 here because onPageSelected only updates it when the page
        // changes.
        titleTV.setText(mTitles[0]);
        initView();
        setListener();
        // DeviceManager is set up here and destroyed in onDestroy, so it lives as long as this
        // activity.
        DeviceManager.setup();

        // ActivityNotifyService is started on every onCreate of this screen.
        Intent updateIntent = new Intent(this, ActivityNotifyService.class);
        startService(updateIntent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the server for the client version on every resume. An update is offered only when
        // the server's code is greater than the installed version code and it names a download link.
        Api.get().getClientVersion(new ApiResponseHandler() {
            @Override
            public void onSuccess(final ApiResponse resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A response with no 'version' object skips the check, and optInt and
                        // optString return defaults instead of throwing when a key is absent.
                        JSONObject obj = resp.getObject("version");
                        if (obj != null) {
                            int code = obj.optInt("code");
                            String url = obj.optString("url");
                            Log.d(TAG, "服务器版本:" + code + "  本地版本:" + CommonAPI.getVersionCode(BaseApplication.get()));
                            // Example: server code 12 against installed code 11 offers the update
                            // if url is non-empty; 11 against 11 does nothing.
                            if (code > CommonAPI.getVersionCode(BaseApplication.get())) {
                                if (url.length() > 0) {
                                    ((BaseApplication) getApplication()).checkUpdate(MainActivityUI.this, code, url);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(ApiResponse resp) {
                Log.e(TAG, "onError");

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "onFailure");

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void initView() {

        initTab();
        // Starting state matches tab 0: the right button is visible and the settings entry is
        // hidden.
        rlRight.setVisibility(View.VISIBLE);
        rlUser.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        rlUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivityUI.this, SettingUI.class));
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes between pages.
                mTabLayout.setCurrentTab(position);
                titleTV.setText(mTitles[position]);

                // Tab 1 shows the settings entry and the switch icon on the right button. Tab 0
                // hides settings and shows the add icon.
                if (position == 1) {
                    rlUser.setVisibility(View.VISIBLE);
                    rlRight.setVisibility(View.VISIBLE);
                    imgRight.setBackground(ContextCompat.getDrawable(MainActivityUI.this, R.drawable.switch_selector));
                    imgRight.setVisibility(View.VISIBLE);
                } else {
                    rlRight.setVisibility(View.VISIBLE);
                    rlUser.setVisibility(View.GONE);
                    imgRight.setVisibility(View.VISIBLE);
                    imgRight.setBackground(ContextCompat.getDrawable(MainActivityUI.this, R.drawable.ic_activity_add_selector));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Moving the pager to a different page triggers onPageSelected, which updates the
                // title and the right button.
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        rlRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On tab 0, activity creation opens for a result (RESULTCODE_CREATE_ACTIVITY). Otherwise
                // device search opens and receives the current title as "backTo".
                int pos = mTabLayout.getCurrentTab();
                if (pos == 0) {
                    Intent in = new Intent(MainActivityUI.this, ActivityCreateUI.class);
                    startActivityForResultFromBottom(in, GlobalKey.RESULTCODE_CREATE_ACTIVITY);
                } else {
                    Intent in = new Intent(MainActivityUI.this, SearchDeviceActivityUI.class);
                    in.putExtra("backTo", titleTV.getText());
                    startActivity(in);
                }

            }
        });
    }

    /**
     * mFragments is filled before the adapter is attached, because getCount and getItem read it.
     * The pager and tab bar are found through the window's decor view.
     */
    private void initTab() {

        activityListFragmentUI = ActivityListFragmentUI.newInstance();
        deviceFragmentUI = DeviceFragmentUI.newInstance();
        mFragments.add(activityListFragmentUI);
        mFragments.add(deviceFragmentUI);
        mDecorView = getWindow().getDecorView();
        mViewPager = ViewFindUtils.find(mDecorView, R.id.viewPager);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mTabLayout = ViewFindUtils.find(mDecorView, R.id.tabLayout);
        // Builds one tab entry per title, pairing the selected and unselected icons at the same
        // index.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        mTabLayout.setTabData(mTabEntities);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super, so the default handling does not finish the screen, and exit
        // decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Example: a press at 10000 ms prompts and stores 10000. A next press at 11500 (gap 1500)
        // quits, while one at 12500 (gap 2500) prompts again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Calls the application's onTerminate directly and resets hasCheckVersion, then
            // finishes and ends the process with System.exit.
            mApplication.onTerminate();
            mApplication.hasCheckVersion = false;
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.destroy();

    }

    /**
     * Serves the fragments built in initTab by position, with page titles taken from mTitles.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request from the create-activity screen is handled; other request codes fall
        // through.
        switch (requestCode) {
            case GlobalKey.RESULTCODE_CREATE_ACTIVITY:
                if (data != null) {
                    // The list is refreshed only when the result carries an 'isCreate' extra equal
                    // to "OK" and the list fragment exists.
                    if (data.getExtras() != null && data.getExtras().getString("isCreate").equals("OK")) {
                        if (activityListFragmentUI != null) {
                            activityListFragmentUI.refreshData();
                        }
                    }
                }
                break;
        }
    }
}
