/*
 * Binds TitleBackUI's title text and back icon by id, and makes a click on the icon call the
 * target's onBack; reset nulls both fields again.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

public class TitleBackUI$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TitleBackUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (TextView) view;
    // The description names both the field and the method, since this one view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onBack'");
    target.ivBack = (ImageView) view;
    // The listener holds the final target and forwards every click to its onBack.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onBack();
        }
      });
  }

  public static void reset(TitleBackUI target) {
    target.titleTV = null;
    target.ivBack = null;
  }
}
