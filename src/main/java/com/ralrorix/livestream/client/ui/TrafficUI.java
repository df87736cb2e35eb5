/*
 * Screen for choosing a traffic package and paying for it from the user's balance. initData reads
 * the balance, a JSON array of packages, an activity model and the paid value from the launching
 * intent, and getListData parses and filters the packages. initView then binds the views, fills
 * the adapter and prints the balance. Tapping an item marks it selected and sets canPay by
 * comparing the balance with that item's price. The pay button checks the adapter's selection and
 * canPay, then either opens PayUI with the chosen package or shows a toast.
 */
package com.ralrorix.livestream.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.adapter.TrafficAdapter;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.livestream.client.model.TrafficTypeModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TrafficUI extends BaseActivity {
    private String TAG = TrafficUI.class.getSimpleName();
    @InjectView(R.id.ll_back)
    public LinearLayout llBack;
    @InjectView(R.id.tv_back)
    public TextView tvBack;
    @InjectView(R.id.title)
    protected TextView titleTV;
    @InjectView(R.id.iv_back)
    protected ImageView ivBack;
    @InjectView(R.id.recyclerview_traffic)
    protected EasyRecyclerView recyclerView;
    @InjectView(R.id.tv_user_balance)
    protected TextView tvUserBalance;
    @InjectView(R.id.btn_pay)
    protected Button btnPay;
    private TrafficAdapter myAdapter;
    /**
     * Null when no trafficType extra was supplied, in which case initView leaves the adapter
     * empty.
     */
    private List<TrafficTypeModel> trafficList;
    private String arrayString;
    private String paid;
    private double userBalance;
    /**
     * Reflects only the most recently tapped item, and stays false until an item is tapped.
     */
    private boolean canPay = false;
    private ActivityModel activityModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_traffic);
        initData();
        initView();
        setListener();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing balance reads as 0.0, so any package with a positive price is
            // unaffordable.
            userBalance = intent.getDoubleExtra("userBalance", 0.0);
            arrayString = intent.getStringExtra("trafficType");
            activityModel = intent.getParcelableExtra("activity_model");
            paid = intent.getStringExtra("traffic");
            getListData();
        }
        myAdapter = new TrafficAdapter(this);
    }

    private void getListData() {
        if (arrayString != null) {
            Gson gson = new Gson();
            // The extra must hold a JSON array of TrafficTypeModel objects, which Gson maps
            // element by element.
            TrafficTypeModel[] trafficTypeModels = gson.fromJson(arrayString, TrafficTypeModel[].class);
            trafficList = new ArrayList<>();
            for (TrafficTypeModel t : trafficTypeModels) {
                trafficList.add(t);
            }
            // drop packages not larger than the one already paid for
            List<TrafficTypeModel> delList = new ArrayList<>();
            // An entry is removed when paid is at most its type, so only types numerically below
            // paid remain. For example, paid "3" with types 1, 2, 3 and 4 leaves 1 and 2. paid and
            // every type must parse as integers, or Integer.valueOf throws NumberFormatException.
            if (paid != null) {
                for (TrafficTypeModel trafficTypeModel : trafficList) {
                    if (Integer.valueOf(paid) <= Integer.valueOf(trafficTypeModel.type)) {
                        delList.add(trafficTypeModel);
                    }
                }
            }
            // Removal happens in a second pass because removing from trafficList while iterating
            // over it would throw ConcurrentModificationException.
            for (TrafficTypeModel trafficTypeModel : delList) {
                trafficList.remove(trafficTypeModel);
            }
        }
    }

    @Override
    protected void initView() {
        ButterKnife.inject(this);
        ivBack.setVisibility(View.GONE);
        tvBack.setText(getString(R.string.cancel));
        titleTV.setText(getString(R.string.traffic_package));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new TrafficAdapter(this);
        recyclerView.setAdapter(myAdapter);
        if (trafficList != null && trafficList.size() > 0) {
            myAdapter.addAll(trafficList);
        }
        // The pattern always prints two decimals and at least one integer digit, so 5 becomes 5.00
        // and 0.5 becomes 0.50.
        DecimalFormat df = new DecimalFormat("######0.00");
        tvUserBalance.setText("￥" + df.format(userBalance));
    }

    @Override
    protected void setListener() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                myAdapter.setSelected(position);
                // With a balance of 10.0 and a price of 12.5 the difference is -2.5, so the button
                // shows the failed style and canPay is false. A price of exactly 10.0 gives 0 and
                // is allowed.
                if (userBalance - myAdapter.getAllData().get(position).price < 0) {

                    btnPay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_pay_failed_selector));
                    btnPay.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    btnPay.setText(getString(R.string.balance_pay_no_enought));
                    canPay = false;
                } else {
                    btnPay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_pay_success_selector));
                    btnPay.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    btnPay.setText(getString(R.string.balance_pay));
                    canPay = true;
                }
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative selectedNum means no item has been tapped yet.
                if (myAdapter.selectedNum >= 0) {
                    if (canPay) {
                        Intent intent = new Intent(TrafficUI.this, PayUI.class);
                        intent.putExtra("activityModelTitle", activityModel.title);
                        intent.putExtra("activity_model", activityModel);
                        Bundle bundle = new Bundle();
                        // The chosen package travels as a Serializable extra under traffic, next
                        // to the activity model and its title.
                        bundle.putSerializable("traffic", myAdapter.getAllData().get(myAdapter.selectedNum));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // finish removes this screen, so leaving PayUI does not come back here.
                        finish();
                    } else {
                        showShortToast(R.string.balance_no_enough);
                    }
                } else {
                    showShortToast(R.string.no_check_traffic);
                }
            }
        });
    }
}
