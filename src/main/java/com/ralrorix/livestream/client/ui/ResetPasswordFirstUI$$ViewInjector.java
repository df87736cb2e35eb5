/*
 * Attaches the ten views of ResetPasswordFirstUI to its fields and detaches them again. inject
 * looks up each view id in source through the ButterKnife finder, casts the result to the field's
 * widget type and stores it on target. reset sets the same ten fields back to null, so the two
 * methods must list the same fields.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

public class ResetPasswordFirstUI$$ViewInjector {
  /**
   * Each lookup is required, so a missing id makes ButterKnife throw with the quoted field
   * description in its message. A widget of another type under that id fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final com.ralrorix.livestream.client.ui.ResetPasswordFirstUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBackOne'");
    target.llBackOne = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btnNext'");
    target.btnNext = (Button) view;
    view = finder.findRequiredView(source, R.id.rl_eye, "field 'rlEye'");
    target.rlEye = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_clear, "field 'rlClear'");
    target.rlClear = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.img_eye, "field 'imgEye'");
    target.imgEye = (ImageView) view;
    view = finder.findRequiredView(source, R.id.ed_user, "field 'userET'");
    target.userET = (EditText) view;
    view = finder.findRequiredView(source, R.id.ed_password, "field 'passwordET'");
    target.passwordET = (EditText) view;
  }

  /**
   * Drops every view reference that inject set, so the target holds none of its layout afterwards.
   */
  public static void reset(com.ralrorix.livestream.client.ui.ResetPasswordFirstUI target) {
    target.llBackOne = null;
    target.tvBack = null;
    target.ivBack = null;
    target.titleTV = null;
    target.btnNext = null;
    target.rlEye = null;
    target.rlClear = null;
    target.imgEye = null;
    target.userET = null;
    target.passwordET = null;
  }
}
