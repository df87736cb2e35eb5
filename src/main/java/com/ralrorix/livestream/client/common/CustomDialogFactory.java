/*
 * Builds the app's styled dialogs: prompt, confirm, progress with a cancel button, warning, a
 * full-width bottom sheet and a loading spinner. Most builders inflate or take a content view,
 * fill in its text, then pass it to createDialog, which applies the dialog style, centres the
 * window and sets its width from the screen size. They then wire the buttons and usually block the
 * back key from cancelling. None of the builders shows the dialog, so callers must call show()
 * themselves.
 */
package com.ralrorix.livestream.client.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorix.livestream.client.R;

public class CustomDialogFactory {
    
    /**
     * Called when a progress dialog's cancel button is pressed, after the dialog has been
     * cancelled.
     */
    public interface DialogCancelListener {
        
        public void onCancelDismiss();
    }

    /**
     * Shows a single message with an OK button that cancels the dialog; setCancelable(false) keeps
     * the back key from closing it, so OK is the way out.
     */
    public static Dialog createPromptDialog(Activity mContext, String content,
                                            boolean canceledOnTouchOutside) {
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_prompt, null);
        TextView text = (TextView) view.findViewById(R.id.tv_message);
        text.setText(content);
        Button btnOK = (Button) view.findViewById(R.id.dialog_ok);
        final Dialog mDialog = createDialog(mContext, view, canceledOnTouchOutside);
        mDialog.setCancelable(false);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();

            }
        });

        return mDialog;
    }

    /**
     * Reuses the prompt layout with the given text, but wires no button and leaves the dialog
     * cancelable by the back key, so the caller must attach any button handling.
     */
    public static Dialog createConfirmDialog(Activity mContext, String content,
                                             boolean canceledOnTouchOutside, Class activityClass) {
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_prompt, null);
        TextView text = (TextView) view.findViewById(R.id.tv_message);
        text.setText(content);
        final Dialog mDialog = createDialog(mContext, view, canceledOnTouchOutside);
        return mDialog;
    }

    /**
     * Wraps a view the caller has already built, so any button handling must be attached before
     * this call; the back key cannot close the result.
     */
    public static Dialog createConfirmDialog(Activity mContext, View view,
                                             boolean canceledOnTouchOutside) {
        final Dialog mDialog = createDialog(mContext, view, canceledOnTouchOutside);
        mDialog.setCancelable(false);
        return mDialog;
    }


    /**
     * view must contain a dialog_cancel button, or findViewById returns null and setting the click
     * listener fails; dialogCancelListener must be non-null because every click calls it.
     */
    public static Dialog createProgressDialog(final Activity mContext, View view,
                                              boolean canceledOnTouchOutside,
                                              final DialogCancelListener dialogCancelListener) {
        Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel);
        final Dialog mDialog = createDialog(mContext, view, canceledOnTouchOutside);
        mDialog.setCancelable(false);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the listener runs, so the listener always sees it
                // already closed.
                if (mContext != null && mDialog != null) {
                    mDialog.cancel();
                }
                dialogCancelListener.onCancelDismiss();
            }
        });
        return mDialog;
    }

    /**
     * Same as the previous overload, but with hasCancel false the button is set to GONE, so it
     * takes no layout space and the listener can never fire.
     */
    public static Dialog createProgressDialog(final Activity mContext, View view,
                                              boolean canceledOnTouchOutside, boolean hasCancel,
                                              final DialogCancelListener dialogCancelListener) {
        Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel);
        final Dialog mDialog = createDialog(mContext, view, canceledOnTouchOutside);
        mDialog.setCancelable(false);
        if (!hasCancel) {
            btnCancel.setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext != null && mDialog != null) {
                    mDialog.cancel();
                }
                dialogCancelListener.onCancelDismiss();
            }
        });
        return mDialog;
    }

    /**
     * Inflates its own cancel-progress layout and puts subText into its tv_subtext view; otherwise
     * it behaves like the hasCancel overload that takes a view.
     */
    public static Dialog createProgressDialog(final Activity mContext, String subText,
                                              boolean canceledOnTouchOutside, boolean hasCancel,
                                              final DialogCancelListener dialogCancelListener) {
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_cancel_progress, null);
        Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel);
        TextView tvSubtext = (TextView) view.findViewById(R.id.tv_subtext);
        final Dialog mDialog = createDialog(mContext, view, canceledOnTouchOutside);
        tvSubtext.setText(subText);
        if (!hasCancel) {
            btnCancel.setVisibility(View.GONE);
        }
        mDialog.setCancelable(false);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext != null && mDialog != null) {
                    mDialog.cancel();
                }
                dialogCancelListener.onCancelDismiss();
            }
        });
        return mDialog;
    }


    /**
     * view must contain tv_message and dialog_cancel; here the cancel button only closes the
     * dialog and calls no callback.
     */
    public static Dialog createWarnDialog(final Activity mContext, String content, View view,
                                          boolean canceledOnTouchOutside) {

        TextView text = (TextView) view.findViewById(R.id.tv_message);
        text.setText(content);

        Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel);
        final Dialog mDialog = createDialog(mContext, view, canceledOnTouchOutside);
        mDialog.setCancelable(false);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mContext != null && mDialog != null) {
                    mDialog.cancel();
                }
            }
        });
        return mDialog;
    }

    /**
     * The width is the screen width minus 50 dp as converted by dip2px; for example, if dip2px
     * gives 150 px on a 1080 px wide screen, the dialog is 930 px wide. The transparent window
     * background leaves only the content view to draw a background.
     */
    public static Dialog createDialog(Activity mActivity, View view, boolean canceledOnTouchOutside) {
        Dialog dialog = new Dialog(mActivity, R.style.dialog_style);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        WindowManager m = mActivity.getWindowManager();
        Display d = m.getDefaultDisplay();
        LayoutParams p = window.getAttributes();
        Point size = new Point();
        d.getSize(size);
        p.width = size.x - CommonAPI.getInstance().dip2px(mActivity, 50.0F);
        // setAttributes must follow the width change; editing the returned params alone does not
        // resize the window.
        window.setAttributes(p);
        return dialog;
    }

    /**
     * Returns null when mContext is null, so callers such as AsyncTaskSimple check for null before
     * showing it; otherwise the spinner cannot be dismissed by the back key or an outside touch,
     * and its window is left at the theme's size.
     */
    public static Dialog showLoadingDialog(Context mContext) {
        Dialog loadingDialog = null;
        if (mContext != null) {
            View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_circle_loading, null);
            loadingDialog = new Dialog(mContext, R.style.paringTheme);
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(view);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        return loadingDialog;
    }

    /**
     * Pins the dialog to the bottom, uses the dialog_anim window animation and spans the full
     * screen width with no margin; unlike the other builders, it stays cancelable by the back key.
     */
    public static Dialog CreateDialogBottom(Activity mActivity, View view,
                                            boolean canceledOnTouchOutside) {
        Dialog dialog = new Dialog(mActivity, R.style.dialog_style);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anim);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        WindowManager m = mActivity.getWindowManager();
        Display d = m.getDefaultDisplay();
        LayoutParams p = window.getAttributes();
        Point size = new Point();
        d.getSize(size);
        p.width = size.x;
        window.setAttributes(p);
        return dialog;
    }

}
