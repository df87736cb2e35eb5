/*
 * Binds four views of the main screen into the target's fields by resource id and clears them
 * again in reset. The field rlUser is filled from R.id.rl_setting, not from an id that matches its
 * name.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

public class MainActivityUI$$ViewInjector {
  public static void reset(com.ralrorix.livestream.client.ui.MainActivityUI target) {
    target.titleTV = null;
    target.rlUser = null;
    target.rlRight = null;
    target.imgRight = null;
  }

  /**
   * Each lookup fails through findRequiredView, naming the field, when its id is absent, and a
   * wrong view type fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, com.ralrorix.livestream.client.ui.MainActivityUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.rl_setting, "field 'rlUser'");
    target.rlUser = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_right, "field 'rlRight'");
    target.rlRight = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.img_right, "field 'imgRight'");
    target.imgRight = (android.widget.ImageView) view;
  }
}
