/*
 * An empty FrameLayout built from code; it adds no views or behaviour of its own.
 */
package com.ralrorix.livestream.client.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The player's own controller view, held and handed out by PlayerServiceManager.
 */
public class MediaController extends FrameLayout {

    public MediaController(Context context) {
        super(context);
    }
}
