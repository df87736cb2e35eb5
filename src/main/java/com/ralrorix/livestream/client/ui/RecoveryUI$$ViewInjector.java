/*
 * Fills RecoveryUI's five widget fields from its inflated layout, and clears them again. inject
 * does a required lookup of each id in the source through the ButterKnife finder, casts each view
 * to its field's type and assigns it. reset nulls the same fields.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.component.CommonWebView;

public class RecoveryUI$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ralrorix.livestream.client.ui.RecoveryUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
    target.llBack = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = (TextView) view;
    // The web view is cast to the app's CommonWebView, so the my_webview id must belong to that
    // widget type in the layout.
    view = finder.findRequiredView(source, R.id.my_webview, "field 'my_webview'");
    target.my_webview = (CommonWebView) view;
  }

  public static void reset(com.ralrorix.livestream.client.ui.RecoveryUI target) {
    target.llBack = null;
    target.tvBack = null;
    target.titleTV = null;
    target.tvRight = null;
    target.my_webview = null;
  }
}
