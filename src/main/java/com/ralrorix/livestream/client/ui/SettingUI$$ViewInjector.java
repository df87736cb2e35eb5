/*
 * Binds each view field of SettingUI to its widget in a layout, and later clears those fields.
 * inject calls findRequiredView on the given source for thirteen ids in turn. It casts each result
 * to the field's declared widget type and writes it straight into the target's fields, which is
 * why those fields are not private. reset sets the same thirteen fields back to null. inject must
 * run before any code on the target reads these fields, and after reset they stay null until
 * inject runs again.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

public class SettingUI$$ViewInjector {
  /**
   * The last argument of each lookup only describes the field. When an id is absent from source,
   * the Finder fails with that text instead of returning null. A view of a different widget class
   * makes the cast throw ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.ralrorix.livestream.client.ui.SettingUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_logout, "field 'btnLogout'");
    target.btnLogout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_user, "field 'rlUser'");
    target.rlUser = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName'");
    target.tvUserName = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
    target.llBack = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_cache, "field 'tvCache'");
    target.tvCache = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_wipe_cache, "field 'rlWipeCache'");
    target.rlWipeCache = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_about_our, "field 'rlAboutOur'");
    target.rlAboutOur = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_feedback, "field 'rlFeedback'");
    target.rlFeedback = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_function, "field 'rlFunction'");
    target.rlFunction = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_update, "field 'rlUpdate'");
    target.rlUpdate = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_version_name, "field 'tvVersionName'");
    target.tvVersionName = (TextView) view;
  }

  /**
   * Nulls each field that inject set, so the target keeps no references to those views.
   */
  public static void reset(com.ralrorix.livestream.client.ui.SettingUI target) {
    target.btnLogout = null;
    target.rlUser = null;
    target.titleTV = null;
    target.tvUserName = null;
    target.llBack = null;
    target.tvBack = null;
    target.tvCache = null;
    target.rlWipeCache = null;
    target.rlAboutOur = null;
    target.rlFeedback = null;
    target.rlFunction = null;
    target.rlUpdate = null;
    target.tvVersionName = null;
  }
}
