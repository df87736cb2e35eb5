/*
 * Lets the user pick an image, a corner, a size and an alpha, and sends them to the box as one
 * command. The picker's result is decoded, re-encoded to PNG and kept as Base64 text in bitmapStr,
 * and it also shows in ivWatermark. Tapping send reads the radio group and both seek bars at that
 * moment and passes a WatermarkCommandRequest to CommandSender, whose callbacks report back by
 * toast.
 */
package com.ralrorix.livestream.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.command.CommandSender;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.command.request.stream.WatermarkCommandRequest;
import com.ralrorix.livestream.command.response.CommandResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Sends the box a watermark for the activity under "activity_model": a picked image as Base64 PNG
 * text, its corner (0 top left, 1 top right, 2 bottom left, 3 bottom right), size and alpha.
 */
public class WatermarkUI extends BaseActivity {
    /**
     * Request code that marks the picker's reply in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 4;
    private LinearLayout llBack;
    private TextView titleTV;
    private ImageView ivWatermark;
    private RadioGroup rgPosition;
    private SeekBar sbSize;
    private SeekBar sbAlpha;
    private Button btnSend;
    /**
     * Null until a pick decodes; sendWatermark refuses to send while it is null, and a later pick
     * replaces it.
     */
    private String bitmapStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_watermark);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        titleTV = (TextView) findViewById(R.id.title);
        ivWatermark = (ImageView) findViewById(R.id.iv_watermark);
        rgPosition = (RadioGroup) findViewById(R.id.rg_position);
        sbSize = (SeekBar) findViewById(R.id.sb_size);
        sbAlpha = (SeekBar) findViewById(R.id.sb_alpha);
        btnSend = (Button) findViewById(R.id.btn_send);
        titleTV.setText("水印");
    }

    @Override
    protected void setListener() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivWatermark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK_IMAGE);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWatermark();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker gives RESULT_CANCELED, often with null data; either way the
        // previous image and bitmapStr stay as they were.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            // An unreadable image makes decodeStream return null, so compress throws and the catch
            // shows the data error toast with bitmapStr unchanged.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 is ignored; NO_WRAP below keeps the Base64
            // text on one line, without the newline Android's default adds every 76 characters.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmapStr = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            ivWatermark.setImageBitmap(bitmap);
        } catch (Exception e) {
            showShortToast(R.string.data_error);
        }
    }

    private void sendWatermark() {
        if (bitmapStr == null) {
            showShortToast("请选择水印图片");
            return;
        }
        // The corner number is the checked button's index among rgPosition's children, so the
        // order of buttons in the layout gives the 0 to 3 codes; size and alpha go as the seek
        // bars' raw progress.
        int position = rgPosition.indexOfChild(findViewById(rgPosition.getCheckedRadioButtonId()));
        WatermarkCommandRequest req = new WatermarkCommandRequest(bitmapStr, position,
                sbSize.getProgress(), sbAlpha.getProgress());
        CommandSender.sendCommand(req, new CommandSender.CommandRequestListener() {
            @Override
            public void onSuccess(CommandResponse result) {
                // runOnUiThread posts to the main thread when called from another thread and runs
                // at once when already on it, so the toast works on whichever thread CommandSender
                // calls back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShortToast(R.string.setting_success);
                    }
                });
            }

            @Override
            public void onError(final String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShortToast(err);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
