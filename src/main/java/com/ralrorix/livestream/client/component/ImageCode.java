/*
 * Keeps one shared instance whose random code changes on every createBitmap call. getCode
 * therefore matches only the most recently drawn image.
 */
package com.ralrorix.livestream.client.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码: createBitmap draws a new random 4-character code and keeps it for getCode.
 */
public class ImageCode {
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 160;
    private static final int HEIGHT = 60;
    private static final int FONT_SIZE = 40;

    private static ImageCode mImageCode;
    private final Random random = new Random();
    private String code;

    public static ImageCode getInstance() {
        if (mImageCode == null) {
            mImageCode = new ImageCode();
        }
        return mImageCode;
    }

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE);
        paint.setFakeBoldText(true);
        // Each character gets its own colour and a small random vertical offset.
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Each channel stays below 150, so every character is dark against the white
            // background.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // Characters start at x = 15, 50, 85 and 120, and each baseline falls between 40 and
            // 54 within the 60px height.
            canvas.drawText(String.valueOf(code.charAt(i)), 15 + i * 35, 40 + random.nextInt(15), paint);
        }
        return bitmap;
    }

    /**
     * The code of the last bitmap drawn, null before the first.
     */
    public String getCode() {
        return code;
    }
}
