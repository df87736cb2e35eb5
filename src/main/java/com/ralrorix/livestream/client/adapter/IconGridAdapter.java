/*
 * Builds each grid cell as a single TextView whose top compound drawable is the icon, so no layout
 * file is needed. The cell count comes from names, so icons must hold at least as many entries.
 */
package com.ralrorix.livestream.client.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrorix.livestream.client.common.CommonAPI;

import java.util.ArrayList;

/**
 * Grid cells with an icon above each name; icons and names are matched by index. textSize is in
 * sp.
 */
public class IconGridAdapter extends BaseAdapter {

  private Context mContext;
  private ArrayList<Integer> icons;
  private ArrayList<String> names;
  private int textColor;
  private int textSize;

  public IconGridAdapter(Context mContext, ArrayList<Integer> icons, ArrayList<String> names,
      int textColor, int textSize) {
    this.mContext = mContext;
    this.icons = icons;
    this.names = names;
    this.textColor = textColor;
    this.textSize = textSize;
  }

  @Override public int getCount() {
    return names.size();
  }

  @Override public Object getItem(int position) {
    return names.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  /**
   * Padding, colour and size are set only when a cell is created. Recycled cells keep them and get
   * only new text and a new icon.
   */
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    TextView cell = (TextView) convertView;
    if (cell == null) {
      // 10dp, for example 30px at density 3; the icon sits half that distance above the text.
      int padding = CommonAPI.getInstance().dip2px(mContext, 10);
      cell = new TextView(mContext);
      cell.setGravity(Gravity.CENTER);
      cell.setPadding(0, padding, 0, padding);
      cell.setCompoundDrawablePadding(padding / 2);
      cell.setTextColor(textColor);
      cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
    cell.setText(names.get(position));
    // The icon id goes only in the top slot; 0 in the other slots means no drawable.
    cell.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(position), 0, 0);
    return cell;
  }
}
