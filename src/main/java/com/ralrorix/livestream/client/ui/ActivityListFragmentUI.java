/*
 * Shows a paged list of activities that can be pulled to refresh, fetched from Api.listActivities
 * one page per request. onCreateView injects the views and calls initView, which sets up the
 * adapter and asks for page 1. After that, the adapter's load-more calls onLoadMore, which asks
 * for the next page until pageCount is passed. Each kept answer is parsed on the UI thread into
 * ActivityModel items, appended to the adapter and copied into the ActivityModel store. loadNext,
 * the response callbacks and onLoadSuccess switch the panels llNoData, llCheck and llNoActivity
 * and the list, while page, pageCount, failedCount and loadSuccess carry state from one request to
 * the next.
 */
package com.ralrorix.livestream.client.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestHandle;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.adapter.ActivityListAdapter;
import com.ralrorix.livestream.client.common.BaseFragment;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.net.Api;
import com.ralrorix.net.ApiResponse;
import com.ralrorix.net.handler.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityListFragmentUI extends BaseFragment implements RecyclerArrayAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.recyclerview)
    public EasyRecyclerView recyclerView;
    @InjectView(R.id.ll_no_data)
    public LinearLayout llNoData;
    @InjectView(R.id.ll_check)
    public LinearLayout llCheck;
    @InjectView(R.id.tv_re_load)
    public TextView tvReLoad;
    @InjectView(R.id.ll_no_activity)
    public LinearLayout llNoActivity;
    @InjectView(R.id.tv_no_re_load)
    public TextView tvNoReLoad;
    /**
     * Next page number to ask for. A kept answer sets it to the loaded page plus one, so loading
     * page 2 leaves it at 3.
     */
    private int page = 1;
    private ActivityListAdapter myAdapter;
    private String TAG = ActivityListFragmentUI.class.getSimpleName();
    /**
     * Non-null while a request is in flight. loadNext ignores calls until onComplete clears it on
     * the UI thread, or refreshData cancels the request.
     */
    private RequestHandle requestHandle;
    /** Raised by each refresh, so a page asked for before it is dropped when it answers. */
    private int refreshCount;
    /**
     * Set by the first page that loads. Only the constructor sets it false, and it picks both the
     * retry rule in the error callbacks and the panels onComplete shows.
     */
    private boolean loadSuccess;
    /**
     * JSON keys read from each listActivities answer.
     */
    private String PAGE_COUNT = "pageCount";
    private String ACTIVITIES = "activities";
    /**
     * Total pages reported by the last answer. It stays 0 until an answer arrives, and onLoadMore
     * treats 0 as no limit.
     */
    private int pageCount;
    /**
     * Reset to 0 on success and raised in onComplete when no load has succeeded. The error
     * callbacks retry page 1 only while no load has succeeded and it is below 3.
     */
    private int failedCount;
    /**
     * Posted by the error callbacks to ask for page 1 again.
     */
    private final Runnable retryFirstPage = new Runnable() {
        @Override
        public void run() {
            loadNext(1);
        }
    };

    public ActivityListFragmentUI() {
        loadSuccess = false;
    }

    public static ActivityListFragmentUI newInstance() {
        ActivityListFragmentUI fragment = new ActivityListFragmentUI();
        Bundle args = new Bundle();
        // The arguments bundle is empty; newInstance takes no parameters.
        fragment.setArguments(args);
        return fragment;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.ui_activity_list, parent, false);
        // Views are injected before initView and setListener, because both read the injected
        // fields. initView also starts the first load.
        ButterKnife.inject(this, v);
        initData();
        initView();
        setListener();
        return v;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new ActivityListAdapter(getActivity());
        recyclerView.setAdapter(myAdapter);
        // view_more shows while paging, view_nomore shows after stopMore, and tapping the
        // view_error footer resumes load-more.
        myAdapter.setMore(R.layout.view_more, this);
        myAdapter.setNoMore(R.layout.view_nomore);
        // Pull-to-refresh calls onRefresh, which empties the list and reloads page 1.
        recyclerView.setRefreshListener(this);

        myAdapter.setError(R.layout.view_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAdapter.resumeMore();
            }
        });
        loadNext(1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void setListener() {
        tvReLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNext(1);
            }
        });
        tvNoReLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNext(1);
            }
        });
    }

    private void loadNext(final int pageNum) {
        // Does nothing while the fragment is not attached to an activity.
        if (!isAdded()) return;
        llCheck.setVisibility(View.GONE);
        // Before the request, the list stays visible if it already holds items. Otherwise the
        // llNoData panel takes its place.
        if (myAdapter.getAllData().size() > 0) {
            llNoData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            llCheck.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // Only one request at a time, so a call made while one runs (load-more or a reload tap)
        // is dropped, not queued. A refresh cancels the running one first.
        final int refresh = refreshCount;
        if (requestHandle == null) {
            requestHandle = Api.get().listActivities(pageNum, new ApiResponseHandler() {
                @Override
                public void onSuccess(ApiResponse resp) {
                    // Read before the detach and staleness checks, so pageCount is updated even
                    // when this answer is later dropped.
                    final JSONArray jsonArray = resp.getArray(ACTIVITIES);
                    pageCount = resp.getInt(PAGE_COUNT);
                    if (getActivity() == null) {   // detached: the screen has closed
                        return;
                    }
                    // The adapter and views are changed only inside this runnable, on the UI
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (refresh != refreshCount) {   // asked for before a refresh
                                return;
                            }
                            onLoadSuccess(jsonArray);

                            // page advances only for an answer that was kept and added.
                            page = pageNum + 1;
                            failedCount = 0;
                        }
                    });
                }

                @Override
                public void onError(ApiResponse resp) {

                    // Retries page 1 only while the list is empty, no page has loaded yet and fewer
                    // than 3 failed completions have been counted. Otherwise the reload panel is
                    // shown. The retry is posted, so it runs after onComplete has cleared the handle.
                    if (myAdapter.getAllData().size() <= 0 && !loadSuccess && failedCount < 3) {
                        recyclerView.post(retryFirstPage);
                        llNoData.setVisibility(View.VISIBLE);
                        llCheck.setVisibility(View.GONE);
                        llNoActivity.setVisibility(View.GONE);
                    } else {
                        llCheck.setVisibility(View.VISIBLE);
                        llNoActivity.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {


                    // Applies the same retry rule as onError.
                    llCheck.setVisibility(View.VISIBLE);
                    llNoActivity.setVisibility(View.GONE);
                    // failedCount is read before this request's onComplete raises it. So the first
                    // request and three retries run, seen at counts 0, 1 and 2, and the fourth
                    // failure shows llCheck.
                    if (myAdapter.getAllData().size() <= 0 && !loadSuccess && failedCount < 3) {
                        recyclerView.post(retryFirstPage);
                        llNoData.setVisibility(View.VISIBLE);
                        llCheck.setVisibility(View.GONE);
                        llNoActivity.setVisibility(View.GONE);
                    } else {
                        llCheck.setVisibility(View.VISIBLE);
                        llNoActivity.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onComplete() {
                    // If the fragment has detached, this runnable is never posted and
                    // requestHandle stays set. Later loadNext calls then do nothing until
                    // refreshData or onDestroy clears it.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Final panels: if no page has ever loaded, a failure is
                                        // counted and llCheck is shown. A success with an empty
                                        // adapter shows llNoActivity. Otherwise only the list
                                        // stays.
                                        llNoData.setVisibility(View.GONE);
                                        llCheck.setVisibility(View.VISIBLE);
                                        if (!loadSuccess) {
                                            llCheck.setVisibility(View.VISIBLE);
                                            llNoActivity.setVisibility(View.GONE);
                                            failedCount++;
                                        } else {
                                            if (myAdapter.getAllData().size() <= 0) {
                                                llNoActivity.setVisibility(View.VISIBLE);
                                                llCheck.setVisibility(View.GONE);
                                            } else {
                                                llCheck.setVisibility(View.GONE);
                                                llNoActivity.setVisibility(View.GONE);
                                            }
                                        }
                                        // Cleared last, on the UI thread. This is what lets the
                                        // next loadNext send a request.
                                        requestHandle = null;
                                    }
                                });
                    }

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the adapter and cancels any running request, then releases the handle.
        myAdapter.clear();
        if (requestHandle != null) {
            requestHandle.cancel(true);
            requestHandle = null;
        }

    }

    private void onLoadSuccess(JSONArray jsonArray) {
        loadSuccess = true;
        llCheck.setVisibility(View.GONE);
        Gson gson = new Gson();
        // Gson turns the JSON array into ActivityModel objects. An empty array adds nothing.
        ActivityModel[] models = gson.fromJson(jsonArray.toString(), ActivityModel[].class);
        if (models.length > 0) {
            myAdapter.addAll(models);

        }
        // The panels follow the adapter's total, not this page, so a later empty page keeps the
        // list visible.
        if (myAdapter.getAllData().size() > 0) {
            llNoData.setVisibility(View.GONE);
            llNoActivity.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            llNoActivity.setVisibility(View.VISIBLE);
            llCheck.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
            llNoActivity.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        // Stores every item the adapter holds, not just this page, in the ActivityModel store.
        ActivityModel.putAll(myAdapter.getAllData());


    }


    @Override
    public void onLoadMore() {
        // Stops paging once page is past pageCount. With 3 pages, page becomes 4 after page 3
        // loads and stopMore runs. A pageCount of 0 never stops paging.
        if (page > pageCount && pageCount != 0) {
            myAdapter.stopMore();
        } else {
            loadNext(page);
        }

    }


    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Clears the adapter and the ActivityModel store and reloads page 1. A request still in flight
     * (a load-more) is cancelled first, so page 1 is not dropped, and an answer already on its way
     * is dropped. Results arrive later on the UI thread, so clearData runs before they are stored
     * again.
     */
    public void refreshData() {
        // myAdapter is null until initView has run.
        if (myAdapter != null) {
            myAdapter.clear();
        }
        refreshCount++;
        if (requestHandle != null) {
            requestHandle.cancel(true);
            requestHandle = null;
        }
        loadNext(1);
        ActivityModel.clearData();

    }

    @Override
    public void onResume() {
        super.onResume();
        myAdapter.setCanSkip();
    }
}
