/*
 * Lets the user enter an RTMP push address and a live code for one activity model, by typing them
 * or by scanning a QR code, and saves them in the local database as the JSON of a LiveStream.
 * onCreate loads any saved stream for the model's id, then initView binds the views and fills the
 * fields, and setListener attaches the click handlers and text watchers. Every text change runs
 * isPreparing, which shows or hides the publish key row and turns the save button on or off. On
 * save, isOk parses both fields into a new liveStream and insertDb writes it. The fields
 * needPublishKey and isPreparing carry state between these steps.
 */
package com.ralrorix.livestream.client.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.livestream.client.common.GlobalKey;
import com.ralrorix.livestream.client.db.DBManager;
import com.ralrorix.model.ActivityModel;
import com.ralrorix.livestream.client.model.Hosts;
import com.ralrorix.livestream.client.model.LiveStream;
import com.ralrorix.livestream.client.model.Publish;
import com.ralrorix.livestream.client.model.UserModel;

/**
 * Rtmp 设置
 *
 */
public class RtmpSettingUI extends BaseActivity {

    private String TAG = RtmpSettingUI.class.getSimpleName();
    /**
     * 左上角返回
     */
    @InjectView(R.id.ll_back)
    public LinearLayout llBackOne;

    /**
     * 页面返回
     */
    @InjectView(R.id.tv_back)
    public TextView tvBack;

    /**
     * 页面标题
     */
    @InjectView(R.id.title)
    protected TextView titleTV;

    @InjectView(R.id.iv_back)
    public ImageView ivBack;

    /**
     * 右上角 LinearLayout
     */
    @InjectView(R.id.ll_right)
    protected LinearLayout llScan;

    /**
     * 右上角 TextView
     */
    @InjectView(R.id.tv_right)
    protected TextView tvScan;

    /**
     * 推流路径
     */
    @InjectView(R.id.ed_rtmp)
    public EditText rtmpET;

    /**
     * 推流码
     */
    @InjectView(R.id.ed_live_code)
    public EditText liveCodeET;

    /**
     * pushlishKey
     */
    @InjectView(R.id.ll_publish_key)
    public LinearLayout llPublishKey;

    /**
     * pushlishKey
     */
    @InjectView(R.id.ed_publish_key)
    public EditText publishKeyET;

    /**
     * QR Scan 按钮
     */
    @InjectView(R.id.btn_qr_scan)
    public Button btnQrScan;

    /**
     * Trimmed text taken from the fields by isOk. The scan handler also writes liveCodeStr.
     */
    private String rtmpStr;
    private String liveCodeStr;

    /**
     * Comes from the "activity_model" extra. Its id keys the database row and its startTime is
     * stored as createTime.
     */
    private ActivityModel activityModel;
    /**
     * Stays null when no saved row exists. isOk replaces it with a new instance, and so does a
     * valid scan result.
     */
    private LiveStream liveStream;
    /**
     * JSON of liveStream, either read from the streamJson column or produced by toJSON before a
     * save.
     */
    private String streamJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_rtmp_setting);
        // initData runs before initView because initView fills the fields from liveStream.
        // finish() does not end onCreate, so initView and setListener still run when no
        // activity_model was passed.
        initData();
        initView();
        setListener();
    }

    /**
     * If there is no intent or no model, the activity finishes and liveStream stays null, so
     * initView leaves the fields empty.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            activityModel = intent.getParcelableExtra("activity_model");
        }
        if (activityModel == null) {
            finish();
            return;
        }

        // Only fromJson is called on this Gson, so the pretty printing and escaping options do not
        // change the result.
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .create();

        // The row is checked for first and then queried. If the cursor has no first row,
        // liveStream stays null.
        if (DBManager.getInstance(this).selectByPrimaryKey("activityTable", "activityId", activityModel.id)) {
            Cursor cursor = DBManager.getInstance(this).selectByFieldKey("activityTable", "activityId", activityModel.id);
            if (cursor.moveToFirst()) {
                liveStream = new LiveStream();
                streamJson = cursor.getString(cursor.getColumnIndex("streamJson"));
                liveStream = gson.fromJson(streamJson, LiveStream.class);
            }
            // The cursor is closed whether or not a row was read.
            cursor.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化创建控件
     */
    @Override
    protected void initView() {
        // The views are bound only here, so initData, which runs earlier, must not touch any view
        // field.
        ButterKnife.inject(this);
        tvBack.setText(getString(R.string.return_to));
        titleTV.setText(getString(R.string.mine_rtmp));
        // The right side of the header becomes the scan entry, and setListener attaches a click
        // handler to it.
        llScan.setVisibility(View.VISIBLE);
        tvScan.setText(getString(R.string.scan));
        tvScan.setVisibility(View.VISIBLE);

        // The fields are prefilled only from a saved stream. A new activity starts with empty
        // fields and a disabled button.
        if (liveStream != null) {
            rtmpET.setText(liveStream.getRtmpUrl());
            // split takes a regex, so this relies on INSERT_KEY having no regex metacharacters.
            // With exactly one marker, it is shown removed: "a?10000&b" becomes "a?b". Any other
            // static key came from "key=", and is shown with it again ("a?key=b"), so saving
            // again keeps the key. A key typed for a nonce is shown as "a?b".
            String[] dbSplit = liveStream.getLiveCode().split(INSERT_KEY);
            if (dbSplit.length == 2) {
                liveCodeET.setText(dbSplit[0] + dbSplit[1]);
            } else if (DEFAULT_PUBLISH_SECURITY_STATIC.equals(liveStream.publishSecurity)) {
                liveCodeET.setText(liveStream.title + "?key=" + liveStream.publishKey);
            } else {
                liveCodeET.setText(liveStream.getLiveCode());
            }
            // The watchers are attached later, in setListener, so the setText calls above do not
            // fire them. This call sets the button and the key row for the prefilled text.
            isPreparing();
        }
    }

    /**
     * 设置点击事件结果
     */
    @Override
    protected void setListener() {
        // 左上角处理事件
        this.llBackOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The result of the capture screen arrives in onActivityResult under the same request
        // code.
        llScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResultFromRight(new Intent(RtmpSettingUI.this, CaptureActivityUI.class), GlobalKey.RESULTCODE_QR_SCAN);
            }
        });

        btnQrScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnClickListener makes the button clickable again even after isPreparing
                // disabled it, so this flag check is what blocks a save with incomplete fields.
                if (isPreparing && isOk()) {
                    showShortToast(R.string.setting_success);
                    finish();
                }
            }
        });
        liveCodeET.addTextChangedListener(liveCodeWatcher);
        rtmpET.addTextChangedListener(rtmpWatcher);
        publishKeyET.addTextChangedListener(publishKeyWatcher);
    }

    public boolean isOk() {
        rtmpStr = rtmpET.getText().toString().trim();
        liveCodeStr = liveCodeET.getText().toString().trim();
        String[] rtmpSplit = rtmpStr.split("/");
        String[] liveCodeSplit = liveCodeStr.split("\\?");

        if (rtmpSplit.length != 4) {
            showShortToast(R.string.rtmp_error);
            return false;
        } else if (liveCodeSplit.length != 2) {
            showShortToast(R.string.live_code_error);
            return false;
        } else {
            liveStream = new LiveStream();
            // The stored id is the MD5 string of the activity id, produced by CommonAPI.
            liveStream.id = CommonAPI.getInstance().getMD5Str(activityModel.id);
            liveStream.hosts = new Hosts();
            liveStream.hosts.publish = new Publish();
            liveStream.hosts.publish.rtmp = rtmpSplit[2];
            liveStream.hub = rtmpSplit[3];
            liveStream.title = liveCodeSplit[0];

            // Uses the needPublishKey value that isPreparing last set. In the dynamic case the key
            // comes from its own field, and the text after "?" is not kept.
            if (needPublishKey) {
                liveStream.publishKey = publishKeyET.getText().toString().trim();
                liveStream.publishSecurity = DEFAULT_PUBLISH_SECURITY_DYNAMIC;
            } else {
                // substring(4) drops "key=": "key=abc" gives "abc". Any other query, "key" alone
                // too, is stored with INSERT_KEY in front, e.g. "abc" becomes "10000&abc".
                // initView strips that marker again.
                if (liveCodeSplit[1].startsWith("key=")) {
                    liveStream.publishKey = liveCodeSplit[1].substring(4);
                } else {
                    liveStream.publishKey = INSERT_KEY + liveCodeSplit[1];
                }
                liveStream.publishSecurity = DEFAULT_PUBLISH_SECURITY_STATIC;
            }
            // insertDb reads streamJson, so it must be set first.
            streamJson = liveStream.toJSON();
            insertDb();
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Each save writes the activity id, the stream JSON, the push URL, the current user's id and
     * the activity's start time.
     */
    public void insertDb() {
        ContentValues values = new ContentValues();
        values.put("activityId", activityModel.id);
        values.put("streamJson", streamJson);
        values.put("pushUrl", liveStream.getPushUrl());
        values.put("userId", UserModel.get(this).getUser().id);
        values.put("createTime", activityModel.startTime);
        // If a row for this activity already exists it is updated, otherwise a new row is
        // inserted.
        if (DBManager.getInstance(this).selectByPrimaryKey("activityTable", "activityId", activityModel.id)) {
            DBManager.getInstance(this).updateById("activityTable", "activityId", activityModel.id, values);
        } else {
            DBManager.getInstance(this).insert("activityTable", activityModel.id, values);
        }
    }

    /**
     * This watcher and the two below it only re-run isPreparing on each change, so the button
     * state follows all three fields.
     */
    TextWatcher rtmpWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            isPreparing();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    TextWatcher liveCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            isPreparing();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    TextWatcher publishKeyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            isPreparing();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Last decision of isPreparing. The save click reads it.
     */
    private Boolean isPreparing = false;

    public void isPreparing() {
        if (rtmpET.getText().toString().trim().length() > 0
                && liveCodeET.getText().toString().trim().length() > 0) {
            String[] liveCodeSplit = liveCodeET.getText().toString().trim().split("\\?");

            if (liveCodeSplit.length == 2 && liveCodeSplit[1].startsWith("nonce")) {
                llPublishKey.setVisibility(View.VISIBLE);
                needPublishKey = true;
            } else {
                llPublishKey.setVisibility(View.GONE);
                needPublishKey = false;
            }
            if (needPublishKey) {
                if (publishKeyET.getText().toString().trim().length() > 0) {
                    btnQrScan.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_login_selector));
                    btnQrScan.setTextColor(ContextCompat.getColor(this, R.color.white));
                    btnQrScan.setClickable(true);
                    isPreparing = true;
                } else {
                    btnQrScan.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_login_useless));
                    btnQrScan.setTextColor(ContextCompat.getColor(this, R.color.text_gray_color));
                    btnQrScan.setClickable(false);
                    isPreparing = false;
                }
            } else {
                btnQrScan.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_login_selector));
                btnQrScan.setTextColor(ContextCompat.getColor(this, R.color.white));
                btnQrScan.setClickable(true);
                isPreparing = true;
            }
        } else {
            btnQrScan.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_login_useless));
            btnQrScan.setTextColor(ContextCompat.getColor(this, R.color.text_gray_color));
            btnQrScan.setClickable(false);
            isPreparing = false;
        }
    }

    /**
     * Set by isPreparing and onActivityResult, and read by isOk to pick the key source.
     */
    private boolean needPublishKey;
    /**
     * Stored in publishSecurity. initView compares against the static value to rebuild "key="
     * codes.
     */
    private String DEFAULT_PUBLISH_SECURITY_STATIC = "static";
    private String DEFAULT_PUBLISH_SECURITY_DYNAMIC = "dynamic";

    /**
     * isOk adds this prefix in front of a static key that lacks "key=", and initView strips it.
     * Both must use the same text.
     */
    private String INSERT_KEY = "10000&";

    /**
     * 处理回调 获取扫描二维码中数据
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset for every result. If the result carries no data, it stays false until the next
        // text change runs isPreparing.
        needPublishKey = false;

        switch (requestCode) {

            case GlobalKey.RESULTCODE_QR_SCAN:
                if (data != null && data.getExtras() != null) {
                    String rtmpUrl = data.getExtras().getString("qrResult");
                    String[] rtmpSplit = rtmpUrl.split("/");
                    if (rtmpSplit.length == 5) {
                        liveCodeStr = rtmpSplit[4];
                        String[] liveCodeSplit = liveCodeStr.split("\\?");

                        if (liveCodeSplit.length == 2) {
                            // The scanned stream gets no id here. isOk builds a new stream with an
                            // id when the user saves.
                            liveStream = new LiveStream();
                            liveStream.hosts = new Hosts();
                            liveStream.hosts.publish = new Publish();

                            liveStream.hosts.publish.rtmp = rtmpSplit[2];
                            liveStream.hub = rtmpSplit[3];

                            liveStream.title = liveCodeSplit[0];
                            if (liveCodeSplit[1].startsWith("nonce")) {
                                llPublishKey.setVisibility(View.VISIBLE);
                                needPublishKey = true;
                            }
                            // The whole query after "?" becomes the publish key, including any
                            // "nonce" or "key=" text.
                            liveStream.publishKey = liveCodeSplit[1];
                            // These setText calls fire the watchers, so isPreparing recomputes the
                            // key row and the button state from the new text.
                            rtmpET.setText(liveStream.getRtmpUrl());
                            liveCodeET.setText(liveStream.getLiveCode());
                        } else {
                            // A scan that does not match the expected shape shows a toast and
                            // leaves the fields as they were.
                            showShortToast(getString(R.string.data_error));
                        }
                    } else {
                        showShortToast(getString(R.string.data_error));
                    }
                }

                break;
            default:
                break;
        }
    }
}
