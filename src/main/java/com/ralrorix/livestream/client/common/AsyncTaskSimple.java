/*
 * Runs background work while a blocking loading dialog is shown, then reports a String result. A
 * constructor builds the dialog, onPreExecute shows it, and onPostExecute or onCancelled closes
 * it. After closing, the listener receives the result, and a null result also triggers a failure
 * toast.
 */
package com.ralrorix.livestream.client.common;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

public class AsyncTaskSimple extends AsyncTask<Void, Void, String> {
    
    private Context mContext;
    private Dialog mDialog;
    private Boolean noLoading;
    
    public AsyncTaskSimple(Context context) {
        mContext = context;
        mDialog = CustomDialogFactory.showLoadingDialog(mContext);
    }
    
    /**
     * noLoading must not be null because it is unboxed; when it is true, or the context is null,
     * no dialog is created and nothing is shown.
     */
    public AsyncTaskSimple(Context context, Boolean noLoading) {
        mContext = context;
        this.noLoading = noLoading;
        if (!noLoading) {
            if(mContext != null)
            mDialog = CustomDialogFactory.showLoadingDialog(mContext);
        }
    }
    
    @Override
    protected void onPreExecute() {
        if (mDialog != null && mContext!= null) {
            mDialog.show();
        }
        super.onPreExecute();
    }
    
    @Override
    protected String doInBackground(Void... params) {
        // Returns null here, so a task that does not override this always ends with the failure
        // toast.
        return null;
    }
    
    @Override
    protected void onPostExecute(String result) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
        if (onSimpleTaskReturnListener != null) {
            onSimpleTaskReturnListener.returnResult(result);
        }
        // The listener is called before this check, so it also receives null results.
        if(result == null){
            CommonAPI.getInstance().showToastMsg(mContext, "操作失败");
        }
    }
    
    @Override
    protected void onCancelled() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }
    
    public interface OnSimpleTaskReturnListener{
        public abstract void returnResult(String result);
    }
    
    public void setOnTaskReturnListener(OnSimpleTaskReturnListener onSimpleTaskReturnListener) {
        this.onSimpleTaskReturnListener = onSimpleTaskReturnListener;
    }
    
    private OnSimpleTaskReturnListener onSimpleTaskReturnListener;
}
