/*
 * Adds no behaviour to WebView; the two constructors let it be built in code or inflated from a
 * layout with attributes.
 */
package com.ralrorix.livestream.client.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the web page screens; callers use only WebView's members.
 */
public class CommonWebView extends WebView {

    public CommonWebView(Context context) {
        super(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
