/*
 * Binds the twelve views of ActivitySettingUI by resource id and casts each into its field on the
 * target, then nulls those same twelve fields again in reset. Every lookup is a required one, so a
 * layout lacking one of these ids fails binding instead of leaving a null field.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

public class ActivitySettingUI$$ViewInjector {
  /**
   * Looks up each id in source through the finder and casts it to the field's declared type. The
   * quoted description names the field in the failure message when the id is missing, and a view
   * of another type throws ClassCastException at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.ralrorix.livestream.client.ui.ActivitySettingUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
    target.llBack = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_play_show, "field 'rlPlayShow'");
    target.rlPlayShow = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_audience, "field 'rlAudience'");
    target.rlAudience = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_data_count, "field 'rlDataCount'");
    target.rlDataCount = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_mine_rtmp, "field 'rlRtmp'");
    target.rlRtmp = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_watermark, "field 'rlWatermark'");
    target.rlWatermark = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_type_name, "field 'tvTypeName'");
    target.tvTypeName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_control, "field 'tvControl'");
    target.tvControl = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_activity_name, "field 'tvActivityName'");
    target.tvActivityName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_pay_tip, "field 'tvPayTip'");
    target.tvPayTip = (TextView) view;
  }

  /**
   * Drops every reference set by inject, so the target no longer holds views after its layout is
   * gone.
   */
  public static void reset(com.ralrorix.livestream.client.ui.ActivitySettingUI target) {
    target.llBack = null;
    target.tvBack = null;
    target.titleTV = null;
    target.rlPlayShow = null;
    target.rlAudience = null;
    target.rlDataCount = null;
    target.rlRtmp = null;
    target.rlWatermark = null;
    target.tvTypeName = null;
    target.tvControl = null;
    target.tvActivityName = null;
    target.tvPayTip = null;
  }
}
