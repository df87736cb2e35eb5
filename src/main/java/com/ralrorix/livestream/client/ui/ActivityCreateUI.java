/*
 * Lets the user type a title and pick a date and a time, all kept in one Calendar and shown on two
 * labels. It then calls Api.activityCreate and, on success, returns RESULT_OK with the create
 * flag. The pickers start from the Calendar's current value and write back into it, so the date
 * and time choices combine. The create button stays disabled for the length of each request.
 */
package com.ralrorix.livestream.client.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.GlobalKey;
import com.ralrorix.net.Api;
import com.ralrorix.net.ApiResponse;
import com.ralrorix.net.handler.ApiResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Creates an activity from a title and a start time (sent in seconds). MainActivityUI opens it with
 * request code 1 and refreshes its list when the result holds isCreate = "OK".
 */
public class ActivityCreateUI extends BaseActivity {
    private LinearLayout llBack;
    private TextView titleTV;
    private EditText edtTitle;
    private TextView tvDate;
    private TextView tvTime;
    private Button btnCreate;
    /**
     * Starts at the moment the screen opened. The pickers change only date, hour and minute, so
     * seconds and milliseconds keep that moment's values.
     */
    private final Calendar startTime = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_create);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        titleTV = (TextView) findViewById(R.id.title);
        edtTitle = (EditText) findViewById(R.id.edt_title);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTime = (TextView) findViewById(R.id.tv_time);
        btnCreate = (Button) findViewById(R.id.btn_create);
        titleTV.setText("创建活动");
        // Fills both labels with the initial time before any picker is used.
        showStartTime();
    }

    @Override
    protected void setListener() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ActivityCreateUI.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The picker's month is 0-based like Calendar's, so it is passed straight
                        // through; hour and minute stay as they were.
                        startTime.set(year, month, day);
                        showStartTime();
                    }
                }, startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH),
                        startTime.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true puts the picker in 24-hour mode, which matches the HH:mm label.
                new TimePickerDialog(ActivityCreateUI.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        startTime.set(Calendar.HOUR_OF_DAY, hour);
                        startTime.set(Calendar.MINUTE, minute);
                        showStartTime();
                    }
                }, startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), true).show();
            }
        });
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
    }

    private void showStartTime() {
        // A new SimpleDateFormat is made on each call, using the default locale and time zone.
        tvDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(startTime.getTime()));
        tvTime.setText(new SimpleDateFormat("HH:mm").format(startTime.getTime()));
    }

    private void create() {
        String title = edtTitle.getText().toString().trim();
        // The title is trimmed first, so one made only of spaces is refused.
        if (title.isEmpty()) {
            showShortToast("请输入活动名称");
            return;
        }
        // Stays disabled until onComplete enables it again, so repeated taps cannot send a second
        // create while one is pending.
        btnCreate.setEnabled(false);
        // Milliseconds are cut to whole seconds; for example, 1234567 ms is sent as "1234".
        Api.get().activityCreate(title, String.valueOf(startTime.getTimeInMillis() / 1000), new ApiResponseHandler() {
            @Override
            public void onSuccess(ApiResponse resp) {
                Intent data = new Intent();
                data.putExtra(GlobalKey.RESULT_IS_CREATE, "OK");
                // setResult must come before finish so that MainActivityUI receives the flag.
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(ApiResponse resp) {
                // Shows the server's message and keeps the screen open for another try.
                showShortToast(resp.message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A network failure shows a fixed message, and the title and time stay as entered.
                showShortToast(R.string.network_failure_message);
            }

            @Override
            public void onComplete() {
                btnCreate.setEnabled(true);
            }
        });
    }
}
