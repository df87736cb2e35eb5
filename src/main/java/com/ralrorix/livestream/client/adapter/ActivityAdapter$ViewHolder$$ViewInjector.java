/*
 * Binds the three views of ActivityAdapter.ViewHolder from a layout source and clears them again,
 * one field per view id.
 */
package com.ralrorix.livestream.client.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

/** ButterKnife injector for com.ralrorix.livestream.client.adapter.ActivityAdapter$ViewHolder */
public class ActivityAdapter$ViewHolder$$ViewInjector {
  /**
   * findRequiredView receives a field description for its error message when an id is missing.
   * Each view it finds is cast to the field's declared type.
   */
  public static void inject(ButterKnife.Finder finder, final com.ralrorix.livestream.client.adapter.ActivityAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.startTime, "field 'startTimeTV'");
    target.startTimeTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.img_activity, "field 'imgActivity'");
    target.imgActivity = (ImageView) view;
  }

  /**
   * Nulls the same three fields so that the holder no longer references its views.
   */
  public static void reset(com.ralrorix.livestream.client.adapter.ActivityAdapter.ViewHolder target) {
    target.titleTV = null;
    target.startTimeTV = null;
    target.imgActivity = null;
  }
}
