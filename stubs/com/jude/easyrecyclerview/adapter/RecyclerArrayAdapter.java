package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for EasyRecyclerView's RecyclerArrayAdapter (com.jude.easyrecyclerview.adapter): a
 * list of items and, after them, one footer. The footer shows the "more" layout and asks
 * onLoadMore() each time it is bound, until stopMore() turns it into the no-more layout;
 * resumeMore() and clear() turn it back.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FOOTER = -1;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<T> data = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;
    private View moreView;
    private View noMoreView;
    private boolean noMore;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void addAll(T[] items) {
        Collections.addAll(data, items);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        // A null collection throws NullPointerException here, and every add rebinds the whole
        // list. The library's addAll skips a null collection and notifies only the inserted range.
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        noMore = false;
        notifyDataSetChanged();
    }

    public List<T> getAllData() {
        return new ArrayList<>(data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setMore(int layout, OnLoadMoreListener listener) {
        moreView = inflate(layout);
        loadMoreListener = listener;
    }

    public void setNoMore(int layout) {
        noMoreView = inflate(layout);
    }

    /** The error footer's view; this adapter never shows it. */
    public View setError(int layout) {
        return inflate(layout);
    }

    public void stopMore() {
        noMore = true;
        notifyDataSetChanged();
    }

    public void resumeMore() {
        noMore = false;
        notifyDataSetChanged();
    }

    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    private View footerView() {
        return data.isEmpty() ? null : noMore ? noMoreView : moreView;
    }

    @Override
    public int getItemCount() {
        return data.size() + (footerView() != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == data.size() ? FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof BaseViewHolder)) {
            View footer = footerView();
            FrameLayout frame = (FrameLayout) holder.itemView;
            frame.removeAllViews();
            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            frame.addView(footer);
            if (footer == moreView && loadMoreListener != null) {
                // Posted, so the listener may change the data outside the layout pass.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreListener.onLoadMore();
                    }
                });
            }
            return;
        }
        ((BaseViewHolder) holder).setData(data.get(position));
    }
}
