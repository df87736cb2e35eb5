/*
 * Easy-RecyclerView array adapter that renders ActivityModel rows with a title, a 24-hour start
 * time and a resized cover image. Tapping a row opens ActivityUI with the model as the
 * "activity_model" extra. A single flag shared by all rows blocks further launches until
 * setCanSkip is called.
 */
package com.ralrorix.livestream.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.squareup.picasso.Picasso;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.livestream.client.ui.ActivityUI;

public class ActivityListAdapter extends RecyclerArrayAdapter<ActivityModel> {

  private Context context;
  /**
   * One flag for the whole adapter. The first tap on any row sets it, and later taps on every row
   * do nothing until setCanSkip clears it.
   */
  private boolean isSkip;

  public ActivityListAdapter(Context context) {
    super(context);
    this.context = context;
  }

  @Override public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(parent);
  }

  public class ViewHolder extends BaseViewHolder<ActivityModel> {
    private TextView titleTV;
    private TextView startTimeTV;
    private ImageView imgActivity;
    private MaterialRippleLayout rippleLayout;

    public ViewHolder(ViewGroup parent) {
      // The super constructor inflates item_activity_list into the parent, and $() looks up child
      // views from that inflated layout.
      super(parent, R.layout.item_activity_list);
      titleTV = $(R.id.title);
      startTimeTV = $(R.id.startTime);
      imgActivity = $(R.id.img_activity);
      rippleLayout = $(R.id.ripple);
    }

    @Override public void setData(final ActivityModel activity) {
      titleTV.setText(activity.title);

      // HH gives a 24-hour clock here, as in ActivityAdapter. startTime in seconds is
      // scaled to milliseconds.
      String startTime =
          DateFormat.format("MM/dd EEEE HH:mm", activity.startTime * 1000L)
              .toString();
      startTimeTV.setText(startTime);

      // The image is resized to 90 by 160 dp, with each side converted to pixels through dip2px,
      // before it is loaded into the row.
      Picasso.with(context)
          .load(activity.coverUrl + "!640")
          .resize(CommonAPI.getInstance().dip2px(context, 90.0F),
              CommonAPI.getInstance().dip2px(context, 160.0F))
          .placeholder(R.drawable.ic_loading_mini)
          .error(R.drawable.ic_loading_mini)
          .into(imgActivity);

      // The listener is set on the ripple layout rather than itemView, so taps reach it through
      // that view.
      rippleLayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          if (!isSkip) {
            isSkip = true;
            Intent intent = new Intent(context, ActivityUI.class);
            intent.putExtra("activity_model", activity);
            context.startActivity(intent);
          }
        }
      });
    }
  }

  /**
   * Re-arms launching from rows. The owner must call this after returning, or every row stays
   * inert.
   */
  public void setCanSkip() {
    isSkip = false;
  }
}
