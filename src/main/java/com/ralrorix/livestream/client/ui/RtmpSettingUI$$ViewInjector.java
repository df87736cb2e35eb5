/*
 * Fills each view field of RtmpSettingUI from the layout by id, casting every found view to the
 * field's type, and clears the same fields again in reset. Finder.findRequiredView fails when an
 * id is absent, and its text names the missing field. The activity calls inject in its initView
 * before it reads any of these fields.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

public class RtmpSettingUI$$ViewInjector {
  /**
   * Each field is assigned right after its lookup, so if one view is missing, the fields assigned
   * before it stay set and the fields after it stay unset.
   */
  public static void inject(ButterKnife.Finder finder, final com.ralrorix.livestream.client.ui.RtmpSettingUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBackOne'");
    target.llBackOne = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
    target.titleTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_right, "field 'llScan'");
    target.llScan = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvScan'");
    target.tvScan = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_qr_scan, "field 'btnQrScan'");
    target.btnQrScan = (Button) view;
    view = finder.findRequiredView(source, R.id.ll_publish_key, "field 'llPublishKey'");
    target.llPublishKey = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ed_rtmp, "field 'rtmpET'");
    target.rtmpET = (EditText) view;
    view = finder.findRequiredView(source, R.id.ed_live_code, "field 'liveCodeET'");
    target.liveCodeET = (EditText) view;
    view = finder.findRequiredView(source, R.id.ed_publish_key, "field 'publishKeyET'");
    target.publishKeyET = (EditText) view;
  }

  /**
   * Sets to null the same eleven fields that inject assigns. Any view field used after this call
   * fails.
   */
  public static void reset(com.ralrorix.livestream.client.ui.RtmpSettingUI target) {
    target.llBackOne = null;
    target.tvBack = null;
    target.ivBack = null;
    target.titleTV = null;
    target.llScan = null;
    target.tvScan = null;
    target.btnQrScan = null;
    target.llPublishKey = null;
    target.rtmpET = null;
    target.liveCodeET = null;
    target.publishKeyET = null;
  }
}
