/*
 * Shows a custom error toast. showError inflates the error layout with the inflater of the stored
 * context, sets a fixed error icon and the stored message, and shows the view through a separate
 * Toast on the application context. That Toast is centred and moved 120 pixels up, and uses the
 * short duration.
 */
package com.ralrorix.livestream.client.component;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrorix.livestream.client.R;

/**
 * 自定义Toast
 */

public class MyToast extends Toast {
    private Context context;
    private String message;

    /**
     * Stores the context and message that showError reads later. No view is built until showError
     * is called.
     */
    public MyToast(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    public void showError(){
        // The stored context is cast to Activity here and below, so any other kind of Context
        // throws ClassCastException.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.ui_error_toast, (ViewGroup) ((Activity)context).findViewById(R.id.ll_toast));
        ImageView iv = (ImageView) layout.findViewById(R.id.img_toast_error);
        iv.setImageResource(R.drawable.ic_toast_error);
        TextView tv_message = (TextView) layout.findViewById(R.id.tv_toast_error);
        tv_message.setText(message);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, -120);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }


}
