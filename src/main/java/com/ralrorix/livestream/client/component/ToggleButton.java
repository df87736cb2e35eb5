/*
 * Draws the switch entirely in onDraw from toggleOn and the view's size. It handles taps by acting
 * as its own click listener.
 */
package com.ralrorix.livestream.client.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ralrorix.livestream.client.R;

/**
 * 开关: a rounded track with a round knob, main colour when on, gray when off. A tap flips it and
 * reports the new state; setToggleOn and setToggleOff report nothing.
 */
public class ToggleButton extends View implements View.OnClickListener {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private boolean toggleOn = false;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view registers itself as the click listener. A caller's own setOnClickListener would
        // replace it and stop the toggling.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        toggleOn = !toggleOn;
        invalidate();
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        this.listener = onToggleChanged;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height gives fully round ends; for example, 100x40 gives radius 20, with the
        // knob centre at x 80 when on and x 20 when off.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(ContextCompat.getColor(getContext(), toggleOn ? R.color.main_color : R.color.gray));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // radius - 2 leaves a 2px rim of the track visible around the knob.
        canvas.drawCircle(toggleOn ? getWidth() - radius : radius, radius, radius - 2, paint);
    }
}
