/*
 * Binds the seven view fields of WebActivity, including the CommonWebView, to views looked up by
 * id, and clears them again. inject fails through findRequiredView if any id is missing from the
 * source, and casts each view to its field's type. reset nulls the same fields, so the order and
 * set of fields here must match WebActivity's annotated fields.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.component.CommonWebView;

public class WebActivity$$ViewInjector {
  /**
   * A view whose class differs from the field's type, for example a webview id that is not a
   * CommonWebView, throws ClassCastException here.
   */
  public static void inject(ButterKnife.Finder finder, final com.ralrorix.livestream.client.ui.WebActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
    target.llBack = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_retry, "field 'btnRetry'");
    target.btnRetry = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_web_error, "field 'llWebError'");
    target.llWebError = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = (CommonWebView) view;
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = (TextView) view;
  }

  /**
   * Leaves every bound field null, so WebActivity code that runs after this would dereference null
   * views.
   */
  public static void reset(com.ralrorix.livestream.client.ui.WebActivity target) {
    target.llBack = null;
    target.tvBack = null;
    target.titleTV = null;
    target.btnRetry = null;
    target.llWebError = null;
    target.mWebView = null;
    target.tvRight = null;
  }
}
