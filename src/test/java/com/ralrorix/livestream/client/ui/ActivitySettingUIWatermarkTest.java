/*
 * Checks the path in WatermarkUI from picking an image to the watermark command that reaches the
 * box. A listener on the box's server/request node collects each request written there and parses
 * its "json" string. The last collected command is compared with the chosen position, size, alpha
 * and image. The image pick is answered by registering a PNG under a content URI and returning
 * that URI as the activity result. Native graphics mode makes the PNG encode and decode for real.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.net.TelteRiaFactory;
import com.telteria.client.DataSnapshot;
import com.telteria.client.TelteriaError;
import com.telteria.client.ValueEventListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A watermark for the activity, sent to the box. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitySettingUIWatermarkTest extends ActivityJobBase {

    @Test
    public void pickedImageAndChosenValuesReachTheBox() {
        List<JsonObject> sent = new ArrayList<>();
        TelteRiaFactory.getTelteRia("server/request", ADDRESS).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each change delivers the whole node and every entry is added again, so a request
                // may appear more than once. That is why only the last command is checked.
                if (snapshot.getValue() instanceof Map) {
                    for (Object request : ((Map<?, ?>) snapshot.getValue()).values()) {
                        sent.add(JsonParser.parseString((String) ((Map<?, ?>) request).get("json")).getAsJsonObject());
                    }
                }
            }

            @Override
            public void onCancelled(TelteriaError error) {
            }
        });
        ActivitySettingUI settings = open(ActivitySettingUI.class, activity("Talk", true));
        settings.rlWatermark.performClick();
        WatermarkUI ui = next(settings, WatermarkUI.class);

        // Sending before an image is picked is refused with a toast.
        ui.findViewById(R.id.btn_send).performClick();
        assertEquals("请选择水印图片", ShadowToast.getTextOfLatestToast());

        ui.findViewById(R.id.iv_watermark).performClick();
        Intent pick = shadowOf(ui).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // 16×8 pixels, so a decoded width of 16 proves this exact image was sent.
        Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(ui.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // The returned URI resolves to the registered PNG stream. The fourth radio button is
        // expected to send position 3.
        shadowOf(ui).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        ((RadioGroup) ui.findViewById(R.id.rg_position)).getChildAt(3).performClick();
        ((SeekBar) ui.findViewById(R.id.sb_size)).setProgress(30);
        ((SeekBar) ui.findViewById(R.id.sb_alpha)).setProgress(80);
        ui.findViewById(R.id.btn_send).performClick();

        // The success toast follows the box's answer, so the request is already in sent by then.
        waitFor("answer", () -> ui.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject cmd = sent.get(sent.size() - 1);
        assertEquals("watermark", cmd.get("cmd").getAsString());
        assertEquals(3, cmd.get("position").getAsInt());
        assertEquals(30, cmd.get("size").getAsInt());
        assertEquals(80, cmd.get("alpha").getAsInt());
        // bitmapStr carries the image as Base64, and decoding it must give back the 16-pixel-wide
        // picture.
        byte[] picked = Base64.decode(cmd.get("bitmapStr").getAsString(), Base64.DEFAULT);
        assertEquals(16, BitmapFactory.decodeByteArray(picked, 0, picked.length).getWidth());
    }
}
