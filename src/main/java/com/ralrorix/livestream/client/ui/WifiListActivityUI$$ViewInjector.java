/*
 * Binds the Wi-Fi list activity's widget fields to views in its inflated layout, and clears them
 * again. inject looks up each of the eleven views by resource id through the finder, casts it to
 * the field's widget type and stores it on the target. reset sets the same eleven fields back to
 * null.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.component.ToggleButton;

public class WifiListActivityUI$$ViewInjector {
    /**
     * Each lookup goes through findRequiredView, whose description string names the target field
     * so that a layout lacking the id is reported against that field. A view whose class does not
     * match the field type fails at the cast that follows.
     */
    public static void inject(ButterKnife.Finder finder, final WifiListActivityUI target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.listvisw, "field 'listViewWifi'");
        target.listViewWifi = (ListView)view;
        view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
        target.titleTV = (TextView)view;
        view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
        target.llBack = (LinearLayout)view;
        view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
        target.tvBack = (TextView)view;
        view = finder.findRequiredView(source, R.id.tv_current_wifi, "field 'tvCurrentWifi'");
        target.tvCurrentWifi = (TextView)view;
        view = finder.findRequiredView(source, R.id.img_wifi_level, "field 'imgWifiLevel'");
        target.imgWifiLevel = (ImageView)view;
        view = finder.findRequiredView(source, R.id.tg_wifi, "field 'tgWifi'");
        target.tgWifi = (ToggleButton)view;
        view = finder.findRequiredView(source, R.id.ll_wifi_list, "field 'llWifiList'");
        target.llWifiList = (LinearLayout)view;
        view = finder.findRequiredView(source, R.id.ll_current_wifi, "field 'llCurrentWifi'");
        target.llCurrentWifi = (RelativeLayout)view;
        view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.progressBar = (ProgressBar)view;
        view = finder.findRequiredView(source, R.id.tv_refresh_tip, "field 'tvRefreshTip'");
        target.tvRefreshTip = (TextView)view;
    }

    /**
     * Nulls exactly the fields that inject fills, so after this call the target holds no
     * references to views from the layout it was bound to.
     */
    public static void reset(WifiListActivityUI target) {
        target.listViewWifi = null;
        target.titleTV = null;
        target.llBack = null;
        target.tvBack = null;
        target.tvCurrentWifi = null;
        target.imgWifiLevel = null;
        target.tgWifi = null;
        target.llWifiList = null;
        target.llCurrentWifi = null;
        target.progressBar = null;
        target.tvRefreshTip = null;
    }
}
