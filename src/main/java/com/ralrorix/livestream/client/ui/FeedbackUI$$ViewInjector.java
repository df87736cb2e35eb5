/*
 * Binds the seven FeedbackUI view fields to views found by id in a given source, and clears them
 * again. inject looks up each id with findRequiredView and casts the result to the field's
 * declared type. The description string passed with each lookup names the field it is for. reset
 * sets every field back to null so the activity no longer holds the views.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.component.PrefixedEditText;

public class FeedbackUI$$ViewInjector {
  /**
   * Each lookup is followed by a cast, so a layout whose view under one of these ids has another
   * class fails here with ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final FeedbackUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
    target.llBack = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvSend'");
    target.tvSend = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_text_count, "field 'tvTextCount'");
    target.tvTextCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.edt_feedback, "field 'edtFeedback'");
    // Both edit fields are cast to the project's PrefixedEditText, so the layout must declare that
    // class for these two ids.
    target.edtFeedback = (PrefixedEditText) view;
    view = finder.findRequiredView(source, R.id.edt_email, "field 'edtEmail'");
    target.edtEmail = (PrefixedEditText) view;
  }

  /**
   * Only the fields are cleared; listeners that other code set on these views are left in place.
   */
  public static void reset(FeedbackUI target) {
    target.llBack = null;
    target.tvBack = null;
    target.titleTV = null;
    target.tvSend = null;
    target.tvTextCount = null;
    target.edtFeedback = null;
    target.edtEmail = null;
  }
}
