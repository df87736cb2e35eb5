/*
 * RecyclerView adapter over a caller-owned list of ActivityModel. Each row shows a title, a
 * formatted start time and a cover image loaded by Picasso. An optional listener receives row
 * clicks with the position at which the row was bound. The adapter reads the list directly, so the
 * caller must notify it after changing the list.
 */
package com.ralrorix.livestream.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.ralrorix.livestream.client.R;
import com.ralrorix.model.ActivityModel;

import java.util.ArrayList;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {

  private Context context;
  private ArrayList<ActivityModel> activityList;
  private OnItemClickListener mOnItemClickListener;

  public ActivityAdapter(Context context, ArrayList<ActivityModel> activityList) {
    this.context = context;
    this.activityList = activityList;
  }

  public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
    this.mOnItemClickListener = mOnItemClickListener;
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.item_activity_list, viewGroup, false);
    return new ViewHolder(view);
  }

  @Override public void onBindViewHolder(final ViewHolder viewHolder, int i) {
    ActivityModel activity = activityList.get(i);
    // The layout position is captured when the row is bound. The click callback reports that
    // captured value, not the row's position at the moment of the click.
    final int pos = viewHolder.getLayoutPosition();
    viewHolder.titleTV.setText(activity.title);

    // startTime is in seconds and is scaled to milliseconds. The 1000L keeps the product in long.
    // HH gives a 24-hour clock, as in ActivityListAdapter.
    String startTime =
        DateFormat.format("MM/dd EEEE HH:mm", activity.startTime * 1000L)
            .toString();
    viewHolder.startTimeTV.setText(startTime);

    // The cover url gets "!640" appended before loading. The same loading drawable serves as both
    // the placeholder and the error image.
    Picasso.with(context)
        .load(activity.coverUrl + "!640")
        .placeholder(R.drawable.ic_loading)
        .error(R.drawable.ic_loading)
        .into(viewHolder.imgActivity);
    // The listener is attached only if it was set before the row is bound. Rows bound before
    // setOnItemClickListener get no click handler until they are bound again.
    if (mOnItemClickListener != null) {
      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          mOnItemClickListener.onItemClick(viewHolder.itemView, pos);
        }
      });
    }
  }

  @Override public int getItemCount() {
    return activityList.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.title) TextView titleTV;
    @InjectView(R.id.startTime) TextView startTimeTV;
    @InjectView(R.id.img_activity) ImageView imgActivity;

    public ViewHolder(View view) {
      super(view);
      ButterKnife.inject(this, view);
    }
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }
}
