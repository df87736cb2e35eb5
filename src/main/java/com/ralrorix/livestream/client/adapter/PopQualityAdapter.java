/*
 * ListView adapter that shows quality names as text buttons and highlights the one whose
 * zero-based row matches the selection. Rows reuse their views through a Holder stored in each
 * view's tag.
 */
package com.ralrorix.livestream.client.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrorix.livestream.client.R;

import java.util.ArrayList;

public class PopQualityAdapter extends BaseAdapter {

  private Context mContext;
  private ArrayList<String> qualityList;
  /**
   * This is zero-based, while the constructor receives a one-based index. For example,
   * selectedIndex 1 highlights row 0, and 0 highlights no row.
   */
  private int selectedNum;

  /**
   * 构造方法
   */
  public PopQualityAdapter(Context mContext, ArrayList<String> qualityList, int selectedIndex) {
    this.mContext = mContext;
    this.qualityList = qualityList;
    selectedNum = selectedIndex - 1;
  }

  @Override public int getCount() {
    return qualityList.size();
  }

  @Override public Object getItem(int position) {
    return qualityList.get(position);
  }

  /**
   * Replaces the backing list without notifying, so the view updates only after the caller calls
   * notifyDataSetChanged.
   */
  public void setQualityList(ArrayList<String> qualityList) {
    this.qualityList = qualityList;
  }

  @Override public long getItemId(int position) {
    return position;
  }

  /**
   * A new view is inflated only when there is none to recycle. A recycled view gets its Holder
   * back from the tag instead of repeating the findViewById lookup.
   */
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    final Holder holder;
    if (convertView == null) {
      holder = new Holder();
      convertView = View.inflate(mContext, R.layout.pop_quality_item, null);
      holder.btnSizeNum = (TextView) convertView.findViewById(R.id.btn_size);
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }

    holder.btnSizeNum.setText(qualityList.get(position));
    // Both branches set a background, so a recycled view that was highlighted before never keeps
    // the checked shape on a row that is not selected.
    if (position == selectedNum) {
      holder.btnSizeNum.setBackground(
          mContext.getResources().getDrawable(R.drawable.shape_quality_checked, null));
    } else {
      holder.btnSizeNum
          .setBackground(ContextCompat.getDrawable(mContext, R.color.transparent));
    }

    return convertView;
  }

  class Holder {
    private TextView btnSizeNum;
  }
}
