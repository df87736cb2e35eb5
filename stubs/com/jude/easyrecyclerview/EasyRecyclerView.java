package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for EasyRecyclerView (com.jude.easyrecyclerview): a FrameLayout holding a
 * SwipeRefreshLayout with a RecyclerView. The refresh spinner stops when the adapter's data
 * changes.
 */
public class EasyRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout swipeLayout;
    private final RecyclerView recyclerView;

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No progress, empty or error view is built, and attrs reach only FrameLayout. The library
        // inflates those views from its XML attributes and switches between them.
        swipeLayout = new SwipeRefreshLayout(context);
        swipeLayout.setEnabled(false);
        recyclerView = new RecyclerView(context);
        swipeLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeLayout.setEnabled(true);
        swipeLayout.setOnRefreshListener(listener);
    }
}
