/*
 * Copies six views, each looked up by id in the source, into the fragment's public fields and
 * casts each one to its field type. reset sets the same six fields back to null.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.ralrorix.livestream.client.R;

public class ActivityListFragmentUI$$ViewInjector {
  /**
   * Each lookup is required, so a layout without one of these ids fails here instead of leaving a
   * null field. The quoted string names the field in that error.
   */
  public static void inject(ButterKnife.Finder finder, final ActivityListFragmentUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = (EasyRecyclerView) view;
    view = finder.findRequiredView(source, R.id.ll_no_data, "field 'llNoData'");
    target.llNoData = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_check, "field 'llCheck'");
    target.llCheck = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_re_load, "field 'tvReLoad'");
    target.tvReLoad = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_no_activity, "field 'llNoActivity'");
    target.llNoActivity = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_no_re_load, "field 'tvNoReLoad'");
    target.tvNoReLoad = (TextView) view;
  }

  /**
   * Undoes inject one field at a time, so the fields hold no views until inject runs again.
   */
  public static void reset(ActivityListFragmentUI target) {
    target.recyclerView = null;
    target.llNoData = null;
    target.llCheck = null;
    target.tvReLoad = null;
    target.llNoActivity = null;
    target.tvNoReLoad = null;
  }
}
