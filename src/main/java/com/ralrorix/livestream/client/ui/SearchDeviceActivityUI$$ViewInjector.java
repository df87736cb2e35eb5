/*
 * Binds the search screen's seven view fields to views found by id, and clears them again. inject
 * looks up each id through the finder against source and casts the view into the matching field of
 * target. reset nulls the same fields, so the target no longer holds those views.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

public class SearchDeviceActivityUI$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ralrorix.livestream.client.ui.SearchDeviceActivityUI target, Object source) {
    View view;
    // findRequiredView uses the field description in its error when the id is absent, so a layout
    // missing any of these ids fails during inject rather than at first use.
    view = finder.findRequiredView(source, R.id.lv_devices, "field 'deviceLV'");
    target.deviceLV = (ListView) view;
    view = finder.findRequiredView(source, R.id.tv_status, "field 'statusTV'");
    target.statusTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rl_top, "field 'rlTop'");
    target.rlTop = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
    target.llBack = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (TextView) view;
  }

  /**
   * Nulls exactly the seven fields that inject assigns, in the same order.
   */
  public static void reset(com.ralrorix.livestream.client.ui.SearchDeviceActivityUI target) {
    target.deviceLV = null;
    target.statusTV = null;
    target.ivBack = null;
    target.rlTop = null;
    target.llBack = null;
    target.tvBack = null;
    target.titleTV = null;
  }
}
