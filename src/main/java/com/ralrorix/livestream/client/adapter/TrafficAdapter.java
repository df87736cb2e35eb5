/*
 * Easy-RecyclerView array adapter for traffic plans. Each row shows a name, a viewer limit and a
 * price. selectedNum holds the layout position of the highlighted row, and setSelected changes it
 * and redraws every row. The selected row gets a type-specific background and white text, and the
 * other rows get the default colours.
 */
package com.ralrorix.livestream.client.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.model.TrafficTypeModel;

public class TrafficAdapter extends RecyclerArrayAdapter<TrafficTypeModel> {

  private Context context;
  /**
   * -1 matches no layout position, so no row is highlighted until setSelected is called.
   */
  public int selectedNum = -1;

  public TrafficAdapter(Context context) {
    super(context);
    this.context = context;
  }

  @Override public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(parent);
  }

  public class ViewHolder extends BaseViewHolder<TrafficTypeModel> {

    private TextView tvTitle;
    private TextView tvNumber;
    private TextView tvPrice;
    private TextView tvPriceUnit;
    private LinearLayout llBg;
    private View viewLine;

    public ViewHolder(ViewGroup parent) {
      super(parent, R.layout.item_traffic_list);
      tvTitle = $(R.id.tv_title);
      tvNumber = $(R.id.tv_number);
      tvPrice = $(R.id.tv_price);
      tvPriceUnit = $(R.id.tv_price_unit);
      llBg = $(R.id.ll_bg);
      viewLine = $(R.id.view_line);
    }

    @Override public void setData(TrafficTypeModel data) {
      super.setData(data);
      // The position is compared with selectedNum, so the selection follows the layout position
      // rather than any identity of the data.
      final int pos = getLayoutPosition();
      // Only FREE_TYPE and SPECIAL_TYPE choose a selected background here. The text and divider
      // colours turn white for any type.
      if (pos == selectedNum) {
        if (data.type.equals(TrafficTypeModel.FREE_TYPE)) {
          llBg.setBackground(
              ContextCompat.getDrawable(context, R.drawable.item_traffic_free_bg));
        } else if (data.type.equals(TrafficTypeModel.SPECIAL_TYPE)) {
                llBg.setBackground(
                        ContextCompat.getDrawable(context, R.drawable.item_traffic_pro_bg)
                );
        }
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
        tvNumber.setTextColor(ContextCompat.getColor(context, R.color.white));
        tvPrice.setTextColor(ContextCompat.getColor(context, R.color.white));
        tvPriceUnit.setTextColor(ContextCompat.getColor(context, R.color.white));
        viewLine.setBackground(ContextCompat.getDrawable(context, R.color.white));
      } else {
        // Every styled attribute is reset in this branch, so a recycled row that was selected
        // before returns fully to the default look.
        llBg
            .setBackground(ContextCompat.getDrawable(context, R.drawable.item_traffic_bg));
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        tvNumber.setTextColor(ContextCompat.getColor(context, R.color.text_gray_color));
        tvPrice.setTextColor(ContextCompat.getColor(context, R.color.main_color));
        tvPriceUnit.setTextColor(ContextCompat.getColor(context, R.color.text_gray_color));
        viewLine.setBackground(ContextCompat.getDrawable(context, R.color.line_bg));
      }
        // SPECIAL_TYPE rows show the fixed SPECIAL_TYPE_PRICE text. Other rows show the numeric
        // price concatenated to a string, so a price of 30 displays as "30".
        if(data.type.equals(TrafficTypeModel.SPECIAL_TYPE)){
            tvPrice.setText(TrafficTypeModel.SPECIAL_TYPE_PRICE);
        }else {
            tvPrice.setText("" + data.price);
        }
      // maxNumber is placed inside a fixed Chinese sentence. For example, 50 yields the text with
      // 50 as the number of viewers.
      tvNumber.setText("可支持" + data.maxNumber + "人同时观看");
      tvTitle.setText(data.name);
    }
  }

  /**
   * notifyDataSetChanged rebinds every row, so the old row loses its highlight and the new one
   * gains it. For example, setSelected(2) highlights the third row.
   */
  public void setSelected(int selected) {
    selectedNum = selected;
    notifyDataSetChanged();
  }
}
