/*
 * Gives screens common setup: an optional fullscreen window, the context and application fields,
 * and registration in the application's list. It also offers toast helpers and startActivity
 * variants with custom slide animations.
 */
package com.ralrorix.livestream.client.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.R;

/**
 * Base of every screen. It sets no layout: each screen calls setContentView, ButterKnife.inject,
 * initView and setListener itself. Every screen is added to the application's list, so
 * BaseApplication's finish methods can close it.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Context context;
    protected BaseApplication mApplication;
    /**
     * Set before super.onCreate to open the screen without the status bar.
     */
    protected boolean isFullscreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is set before super.onCreate, so it is in place before any content is
        // attached.
        if (isFullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        context = this;
        // The cast requires the manifest's application class to be BaseApplication.
        mApplication = (BaseApplication) getApplication();
        mApplication.addActivity(this);
    }

    protected abstract void initView();

    protected abstract void setListener();

    public void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts cls with no extras and expects no result.
     */
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 从底部弹出
     */
    public void startActivityForResultFromBottom(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        // overridePendingTransition must follow the start call directly to apply to that
        // transition.
        overridePendingTransition(R.anim.activity_pop_in, R.anim.activity_pop_out);
    }

    /**
     * 从右边滑入
     */
    public void startActivityForResultFromRight(Intent intent, int requestCode) {
        // Same order rule as above, with the left-push animations.
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
