/*
 * Binds TrafficUI's seven view fields to widgets found by id in a source, and later clears them.
 * inject looks up each id with findRequiredView, which fails on an absent id, and casts the result
 * to the field's type, including the EasyRecyclerView list. reset nulls the same seven fields, and
 * any setup on the target that uses these views must come after inject.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.ralrorix.livestream.client.R;

public class TrafficUI$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ralrorix.livestream.client.ui.TrafficUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
    target.llBack = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.recyclerview_traffic, "field 'recyclerView'");
    target.recyclerView = (EasyRecyclerView) view;
    view = finder.findRequiredView(source, R.id.tv_user_balance, "field 'tvUserBalance'");
    target.tvUserBalance = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_pay, "field 'btnPay'");
    target.btnPay = (Button) view;
  }

  /**
   * Sets back to null exactly the fields that inject assigned.
   */
  public static void reset(com.ralrorix.livestream.client.ui.TrafficUI target) {
    target.llBack = null;
    target.tvBack = null;
    target.titleTV = null;
    target.ivBack = null;
    target.recyclerView = null;
    target.tvUserBalance = null;
    target.btnPay = null;
  }
}
