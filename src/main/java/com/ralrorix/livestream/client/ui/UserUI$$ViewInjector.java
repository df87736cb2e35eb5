/*
 * Binds the seven view fields of UserUI to views looked up by id in a source, and clears them
 * again. inject asks the Finder for each id with findRequiredView, which fails when a view is
 * missing and uses the quoted field name in its error. reset nulls the same seven fields. Both
 * assign UserUI fields directly, so those fields must stay visible to this package.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

public class UserUI$$ViewInjector {
  /**
   * Each view is cast to its field's type, so a layout view of another class fails with a
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.ralrorix.livestream.client.ui.UserUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
    target.llBack = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_phone_num, "field 'tvPhoneNum'");
    target.tvPhoneNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_balance, "field 'tvBalance'");
    target.tvBalance = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_email, "field 'tvEmail'");
    target.tvEmail = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_qq, "field 'tvQq'");
    target.tvQq = (TextView) view;
  }

  /**
   * Run after the views are gone, so the activity no longer keeps references to them.
   */
  public static void reset(com.ralrorix.livestream.client.ui.UserUI target) {
    target.llBack = null;
    target.tvBack = null;
    target.titleTV = null;
    target.tvPhoneNum = null;
    target.tvBalance = null;
    target.tvEmail = null;
    target.tvQq = null;
  }
}
