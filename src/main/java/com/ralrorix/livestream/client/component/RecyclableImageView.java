/*
 * Clears its drawable whenever it is detached, so a view that is attached again shows nothing
 * until an image is set anew.
 */
package com.ralrorix.livestream.client.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that lets go of its image when it leaves the window, so the bitmap can be freed.
 */
public class RecyclableImageView extends ImageView {

    public RecyclableImageView(Context context) {
        super(context);
    }

    public RecyclableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // An image set by resource or bitmap is held as the drawable, so it is dropped here too.
        setImageDrawable(null);
    }
}
