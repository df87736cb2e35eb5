/*
 * Lists WifiData entries in rows built entirely in code: a horizontal LinearLayout with the SSID,
 * a security label and a signal-level image. A new row stores its Holder as the tag, and a
 * recycled row reads it back, so the three views are found only once per row.
 */
package com.ralrorix.livestream.client.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.wifi.WifiData;

import java.util.ArrayList;

/**
 * The box's Wi-Fi networks, a row each: SSID, "加密" when secured, and the signal level. Rows are
 * built in code.
 */
public class WifiAdapter extends BaseAdapter {

  private Context mContext;
  private ArrayList<WifiData> wifiList;

  public WifiAdapter(Context mContext, ArrayList<WifiData> wifiList) {
    this.mContext = mContext;
    this.wifiList = wifiList;
  }

  @Override public int getCount() {
    return wifiList.size();
  }

  @Override public Object getItem(int position) {
    return wifiList.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    final Holder holder;
    if (convertView == null) {
      holder = new Holder();
      int padding = CommonAPI.getInstance().dip2px(mContext, 12);
      LinearLayout row = new LinearLayout(mContext);
      row.setGravity(Gravity.CENTER_VERTICAL);
      row.setPadding(padding, padding, padding, padding);
      holder.tvSsid = new TextView(mContext);
      // Width 0 with weight 1 lets the SSID take all the space the other two views leave.
      row.addView(holder.tvSsid, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
      holder.tvSecurity = new TextView(mContext);
      holder.tvSecurity.setPadding(padding, 0, padding, 0);
      row.addView(holder.tvSecurity);
      holder.imgLevel = new ImageView(mContext);
      row.addView(holder.imgLevel);
      convertView = row;
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }

    WifiData wifiData = wifiList.get(position);
    // Quote marks around the SSID are removed, so "Home" in quotes shows as Home.
    holder.tvSsid.setText(wifiData.ssid.replace("\"", ""));
    // Any security other than WifiData.OPEN shows the same label.
    holder.tvSecurity.setText(wifiData.getSecurityByCapabilities() == WifiData.OPEN ? "" : "加密");
    // As in the current-network row: the absolute value of the dBm level, e.g. "-65" gives 65.
    holder.imgLevel.setImageResource(R.drawable.wifi_level);
    // level must be an integer string, or Integer.valueOf throws NumberFormatException. The result
    // selects the level of the wifi_level drawable.
    holder.imgLevel.setImageLevel(Math.abs(Integer.valueOf(wifiData.level)));
    return convertView;
  }

  /**
   * Holds a row's three views; it is kept as the row's tag.
   */
  class Holder {
    private TextView tvSsid;
    private TextView tvSecurity;
    private ImageView imgLevel;
  }
}
