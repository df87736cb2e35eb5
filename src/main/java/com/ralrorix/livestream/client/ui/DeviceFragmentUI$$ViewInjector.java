/*
 * Binds the thirteen views that DeviceFragmentUI declares as public fields from an inflated view
 * hierarchy, and clears them again. inject looks up each id through the ButterKnife finder and
 * casts the result to the field's declared type. reset sets the same thirteen fields to null. The
 * fragment reaches inject through ButterKnife.inject in its onCreateView, which must run before
 * any code that reads these fields.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

public class DeviceFragmentUI$$ViewInjector {
  /**
   * source is the root view the fragment just inflated from R.layout.ui_device. Each lookup passes
   * a description naming the target field, which the finder uses when a required view is missing.
   * Each cast must match the view type in the layout: TextView for most ids, LinearLayout for
   * ll_activity_name and RelativeLayout for rl_wifi_setting.
   */
  public static void inject(ButterKnife.Finder finder, final com.ralrorix.livestream.client.ui.DeviceFragmentUI target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_net_speed, "field 'tvNetSpeed'");
    target.tvNetSpeed = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_speed_unit, "field 'tvSpeedUnit'");
    target.tvSpeedUnit = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_phone_signal, "field 'tvPhoneSignal'");
    target.tvPhoneSignal = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_device_name, "field 'tvDeviceName'");
    target.tvDeviceName = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_activity_name, "field 'llActivityName'");
    target.llActivityName = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_activity_preparing, "field 'tvActivityPreparing'");
    target.tvActivityPreparing = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_activity_name, "field 'tvActivityName'");
    target.tvActivityName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_activity_no, "field 'tvActivityNo'");
    target.tvActivityNo = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_wifi_name, "field 'tvWifiNameTV'");
    target.tvWifiNameTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_ethernet_name, "field 'tvEthernetNameTV'");
    target.tvEthernetNameTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_type_name, "field 'tvTypeName'");
    target.tvTypeName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_bluetooth_state, "field 'tvBluetoothState'");
    target.tvBluetoothState = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_wifi_setting, "field 'rlWifiSetting'");
    target.rlWifiSetting = (RelativeLayout) view;
  }

  /**
   * Dropping the references lets the old views be released, and a later inject binds fresh ones.
   */
  public static void reset(com.ralrorix.livestream.client.ui.DeviceFragmentUI target) {
    target.tvNetSpeed = null;
    target.tvSpeedUnit = null;
    target.tvPhoneSignal = null;
    target.tvDeviceName = null;
    target.llActivityName = null;
    target.tvActivityPreparing = null;
    target.tvActivityName = null;
    target.tvActivityNo = null;
    target.tvWifiNameTV = null;
    target.tvEthernetNameTV = null;
    target.tvTypeName = null;
    target.tvBluetoothState = null;
    target.rlWifiSetting = null;
  }
}
