/*
 * Fills PayUI's widget fields from the inflated pay layout and can clear them again. inject looks
 * up each layout id in the given source through the ButterKnife finder, casts the view it finds to
 * the field's widget type and stores it on the target. reset sets the same fourteen fields back to
 * null. PayUI.initView calls ButterKnife.inject before it touches any of these fields, because
 * they stay null until this runs.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

public class PayUI$$ViewInjector {
  /**
   * Each lookup is a required one, so a layout without one of these ids fails here, with the
   * quoted field description, instead of leaving a null field behind. A cast fails if an id
   * belongs to a view of another type.
   */
  public static void inject(ButterKnife.Finder finder, final com.ralrorix.livestream.client.ui.PayUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
    target.llBack = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_pay, "field 'btnPay'");
    target.btnPay = (Button) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_price, "field 'tvPrice'");
    target.tvPrice = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvTypeName'");
    target.tvTypeName = (TextView) view;
    // The id tv_right fills the field tvClose, which PayUI later relabels and shows as its close
    // label.
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvClose'");
    target.tvClose = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_right, "field 'llRight'");
    target.llRight = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_success, "field 'llSuccess'");
    target.llSuccess = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_return, "field 'btnRestun'");
    target.btnRestun = (Button) view;
    view = finder.findRequiredView(source, R.id.ll_failed, "field 'llFailed'");
    target.llFailed = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_error_feedback, "field 'tvFeedback'");
    target.tvFeedback = (TextView) view;
  }

  public static void reset(com.ralrorix.livestream.client.ui.PayUI target) {
    target.llBack = null;
    target.tvBack = null;
    target.ivBack = null;
    target.titleTV = null;
    target.btnPay = null;
    target.tvTitle = null;
    target.tvPrice = null;
    target.tvTypeName = null;
    target.tvClose = null;
    target.llRight = null;
    target.llSuccess = null;
    target.btnRestun = null;
    target.llFailed = null;
    target.tvFeedback = null;
  }
}
