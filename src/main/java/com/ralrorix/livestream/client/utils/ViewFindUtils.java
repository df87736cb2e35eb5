/*
 * A one-method helper that looks up a child view and lets the assignment choose its type.
 */
package com.ralrorix.livestream.client.utils;

import android.view.View;

public class ViewFindUtils {

    /**
     * findViewById cast to the type the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        // After erasure this cast checks nothing: a wrong target type throws ClassCastException at
        // the caller's assignment, and an id that isn't found returns null.
        return (T) view.findViewById(id);
    }
}
