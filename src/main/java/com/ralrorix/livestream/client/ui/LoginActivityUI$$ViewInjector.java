/*
 * Binds and clears the login screen's widget fields. inject looks up each view by resource id
 * through the ButterKnife finder and casts it into the matching field of the target. reset sets
 * the same eleven fields back to null.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

public class LoginActivityUI$$ViewInjector {
  /**
   * Leaves every bound field null, so inject must run again before any of these views is used.
   */
  public static void reset(com.ralrorix.livestream.client.ui.LoginActivityUI target) {
    target.llBack = null;
    target.tvBack = null;
    target.titleTV = null;
    target.ivBack = null;
    target.userET = null;
    target.passwordET = null;
    target.btnLogin = null;
    target.rlEye = null;
    target.rlClear = null;
    target.imgEye = null;
    target.tvResetPassword = null;
  }

  /**
   * Each lookup is required, so the string passed with it names the field in the finder's error if
   * the id is absent from source. A view of another type fails at the cast that follows.
   */
  public static void inject(ButterKnife.Finder finder, com.ralrorix.livestream.client.ui.LoginActivityUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
    target.llBack = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.ed_user, "field 'userET'");
    target.userET = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.ed_password, "field 'passwordET'");
    target.passwordET = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'");
    target.btnLogin = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.rl_eye, "field 'rlEye'");
    target.rlEye = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_clear, "field 'rlClear'");
    target.rlClear = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.img_eye, "field 'imgEye'");
    target.imgEye = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_reset_password, "field 'tvResetPassword'");
    target.tvResetPassword = (android.widget.TextView) view;
  }
}
