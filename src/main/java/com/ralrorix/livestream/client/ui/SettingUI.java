/*
 * Settings screen activity that shows the user name, cache size and app version, and offers
 * logout, cache clearing, an update check, three web pages and user details. onCreate measures the
 * cache first, then binds and fills the views, then attaches click listeners. That order matters
 * because the texts and listeners need views that exist only after binding. Logout and cache
 * clearing each go through a bottom confirmation dialog built from the same layout. The update
 * check calls the version API asynchronously and switches back to the UI thread before it touches
 * views. The fields totalCacheSize and lastUpdateTime carry state between these handlers.
 */
package com.ralrorix.livestream.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.command.CommandSender;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CacheManager;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.livestream.client.common.CustomDialogFactory;
import com.ralrorix.livestream.client.common.GlobalInfo;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.livestream.client.model.UserModel;
import com.ralrorix.livestream.client.stream.DeviceManager;
import com.ralrorix.net.Api;
import com.ralrorix.net.ApiBase;
import com.ralrorix.net.ApiResponse;
import com.ralrorix.net.handler.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SettingUI extends BaseActivity
{
    private String  TAG                = SettingUI.class.getSimpleName();
    @InjectView(R.id.rl_logout) protected RelativeLayout btnLogout;
    @InjectView(R.id.rl_user) protected RelativeLayout rlUser;
    @InjectView(R.id.title) protected TextView titleTV;                 // toolbar 标题
    @InjectView(R.id.tv_user_name)  protected TextView tvUserName;
    @InjectView(R.id.ll_back)  protected LinearLayout llBack;
    @InjectView(R.id.tv_back)  protected TextView tvBack;         // toolbar 返回按钮
    @InjectView(R.id.tv_cache)  protected TextView tvCache;       // 缓存大小
    @InjectView(R.id.rl_wipe_cache)  protected RelativeLayout rlWipeCache;
    @InjectView(R.id.rl_about_our)  protected RelativeLayout rlAboutOur;
    @InjectView(R.id.rl_feedback)  protected RelativeLayout rlFeedback;
    @InjectView(R.id.rl_function)  protected RelativeLayout rlFunction;
    @InjectView(R.id.rl_update)  protected RelativeLayout rlUpdate;
    @InjectView(R.id.tv_version_name)  protected TextView tvVersionName;

    /**
     * Cache size text shown in tvCache. It is set in initData and again after clearing, and stays
     * null if the first measurement throws.
     */
    private  String totalCacheSize;
    /**
     * Millisecond time of the last accepted update check, where 0 means none yet. Refused clicks
     * do not move it.
     */
    private long lastUpdateTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_setting);
        // initData must come first because initView copies totalCacheSize into tvCache; reversing
        // the calls would display the still-unset value.
        initData();
        initView();
        // setListener needs the views bound inside initView, and calling it earlier would hit null
        // fields.
        setListener();
    }

    private void initData()
    {
        try
        {
            // If measuring throws, the trace is printed, totalCacheSize stays null, and the screen
            // still opens.
            totalCacheSize = CacheManager.getTotalCacheSize(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void setListener()
    {
        btnLogout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showWarnDialog();
            }
        });
        llBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        rlWipeCache.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCacheDialog();
            }
        });

        rlAboutOur.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                Intent intent = new Intent(SettingUI.this, WebActivity.class);
                intent.putExtra("pageTitle", getString(R.string.about_our));
                intent.putExtra("webUrl", GlobalInfo.URL_ABOUT);
                // The current toolbar title, set in initView, is passed as backTo together with
                // the page title and the URL to load; the feedback and function pages below pass
                // the same three extras.
                intent.putExtra("backTo", titleTV.getText().toString());
                startActivity(intent);
            }
        });

        rlFeedback.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                Intent intent = new Intent(SettingUI.this, WebActivity.class);
                intent.putExtra("pageTitle", getString(R.string.feedback));
                intent.putExtra("webUrl", GlobalInfo.URL_FEED_BACK);
                intent.putExtra("backTo", titleTV.getText().toString());
                startActivity(intent);
            }
        });

        rlFunction.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                Intent intent = new Intent(SettingUI.this, WebActivity.class);
                intent.putExtra("pageTitle", getString(R.string.function_introduction));
                intent.putExtra("webUrl", GlobalInfo.URL_INTRODUCE);
                intent.putExtra("backTo", titleTV.getText().toString());
                startActivity(intent);
            }
        });

        rlUpdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ignore repeated update checks within 5 seconds
                if (lastUpdateTime == 0)
                {
                    lastUpdateTime = System.currentTimeMillis();
                } else
                {
                    Log.e(TAG, (System.currentTimeMillis() - lastUpdateTime)/1000 + "");
                    // Elapsed time is cut to whole seconds by integer division, so the window is
                    // nearly 6 s. A click 5999 ms after the last accepted one gives 5 and is
                    // refused, while one at 6000 ms gives 6 and goes ahead.
                    if ((System.currentTimeMillis() - lastUpdateTime)/1000 <= 5)
                    {
                        showShortToast(R.string.update_check_now);
                        // Returning here leaves lastUpdateTime untouched, so repeated refused
                        // clicks do not extend the wait.
                        return;
                    }
                }
                // Recorded before the request starts, so the window counts from the click, not
                // from the reply.
                lastUpdateTime = System.currentTimeMillis();
                Api.get().getClientVersion(new ApiResponseHandler() {
                    @Override
                    public void onSuccess(final ApiResponse resp) {
                        // The response callback may arrive off the UI thread, so dialogs and
                        // toasts are posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject obj = resp.getObject("version");
                                // When the reply has no version object, nothing at all is shown.
                                if (obj != null) {
                                    int code = obj.optInt("code");
                                    String url = obj.optString("url");
                                    // An update is offered only when the server's code is strictly
                                    // greater than the installed version code. An equal code
                                    // reports the app as up to date.
                                    if (code > CommonAPI.getVersionCode(BaseApplication.get())
                                            && url != null) {
                                        BaseApplication application = (BaseApplication) getApplication();
                                        application.showUpdateDialog(SettingUI.this, url);
                                    } else {
                                        showShortToast(R.string.is_new);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(ApiResponse resp) {
                        // Errors and failures are only logged, so the user sees no message, and
                        // the time guard still applies to the next click.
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

        });

        rlUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent =new Intent(SettingUI.this,UserUI.class);
                startActivity(intent);
            }
        });
    }

    @Override protected void initView()
    {
        // Binds every @InjectView field; each setText below depends on it.
        ButterKnife.inject(this);
        titleTV.setText(getString(R.string.setting));
        tvUserName.setText(UserModel.get(this).getUserName());
        tvBack.setText(getString(R.string.device));
        tvCache.setText(totalCacheSize);
        tvVersionName.setText(CommonAPI.getInstance().getVersionName(this));
    }

    /**
     * Tears down the session in a fixed sequence. It runs application teardown and user logout,
     * clears the command, device, activity, cookie, preference and global data, and finally opens
     * the start page.
     */
    public void logout()
    {
        BaseApplication application = (BaseApplication) getApplication();
        // onTerminate is called directly here, so whatever BaseApplication does in it runs before
        // the per-module clears.
        application.onTerminate();

        UserModel.get(this).logout();
        CommandSender.clearData();
        DeviceManager.destroy();
        ActivityModel.clearData();
        ApiBase.clearCookies();
        clearSharedPreferences();
        GlobalInfo.clearData();
        // leave app, go back to start page
        Intent intent = new Intent(this, StartPageActivityUI.class);
        // The start page is launched through the application context, which has no task of its
        // own, so FLAG_ACTIVITY_NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    /**
     * Empties only the one named preferences file and leaves other preference files as they are.
     */
    private void clearSharedPreferences()
    {
        // commit writes synchronously before logout continues.
        SharedPreferences settings = getSharedPreferences("com.yun.key.BlueToothDevice", Context.MODE_PRIVATE);
        settings.edit().clear().commit();
    }

    /**
     * Bottom dialog that confirms logout. OK closes it and runs logout, and Cancel only closes it.
     */
    private void showWarnDialog()
    {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.dialog_hint_bottom, null);
        TextView btnCancel = (TextView) view.findViewById(R.id.dialog_cancel);
        TextView btnOk = (TextView) view.findViewById(R.id.dialog_ok);
        btnOk.setText(getString(R.string.logout_ok));
        final Dialog mDialog = CustomDialogFactory.CreateDialogBottom(this, view, true);

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.cancel();
                logout();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    /**
     * Uses the same dialog layout as showWarnDialog, with the clear label on OK. Its OK handler
     * clears the cache and measures it again.
     */
    private void showCacheDialog()
    {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.dialog_hint_bottom, null);
        TextView btnCancel = (TextView) view.findViewById(R.id.dialog_cancel);
        TextView btnOk = (TextView) view.findViewById(R.id.dialog_ok);
        btnOk.setText(getString(R.string.clear_ok));
        final Dialog mDialog = CustomDialogFactory.CreateDialogBottom(this, view, true);

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Clearing before measuring makes the shown size reflect what remains. If
                    // either call throws, totalCacheSize keeps its earlier value and that older
                    // size is shown.
                    CacheManager.clearAllCache(SettingUI.this);
                    totalCacheSize = CacheManager.getTotalCacheSize(SettingUI.this);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Runs even after an exception, so the label is refreshed and the dialog closes in
                // every case.
                tvCache.setText(totalCacheSize);
                mDialog.cancel();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }
}
