/*
 * Checks for a newer app version off the UI thread. The optional dialog is shown before the work
 * and dismissed after it, or on cancel. doInBackground turns a JSON string into an AppVersion and
 * compares its version code with the installed one. onPostExecute passes 1 (newer on server) or 0
 * to the OnTaskReturnListener on the UI thread. The class also has helpers to save an APK to
 * external storage and open the package installer on it.
 */
package com.ralrorix.livestream.client.version;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.ralrorix.livestream.client.common.CommonAPI;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckSWVersionAsyncTask extends AsyncTask<Void, Void, Integer> {

	private Context mContext;
	private Dialog mDialog;
	private static final String TAG = CheckSWVersionAsyncTask.class
			.getSimpleName();

	public CheckSWVersionAsyncTask(Context mContext, Dialog mDialog) {
		super();
		this.mContext = mContext;
		this.mDialog = mDialog;
	}

	@Override
	protected void onPreExecute() {
		// Showing and dismissing both need a context and a dialog, so a task built with a null
		// dialog runs with no UI, and onPostExecute and onCancelled repeat the same check.
		if (mContext != null && mDialog != null) {
			mDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {

		int result = 0;
		String strJson = null;
		CommonAPI.PrintLog("mWebService.getSoftVersionNEW=" + strJson);
		// When the string can't be parsed, the result stays 0, just as it does when no update is
		// found.
		AppVersion mAppVersion = (AppVersion) AppVersion
				.jsonStrToObject(strJson, AppVersion.class);

		if (mAppVersion != null) {
			CommonAPI.PrintLog("vendor updateInfo.getVersionName()",
					mAppVersion.getVersionName());
			// Server "12" against installed 11 returns 1; an unparsable server code becomes -1 and
			// falls through to 0.
			if (mAppVersion.getVersionCode() > CommonAPI.getInstance()
					.getVersionCode(mContext)) {
				// 服务器版本更新 ,提示用户升级
				CommonAPI.PrintLog(TAG, "服务器版本更新 ,提示用户升级 ");
				return 1;
			} else {
				CommonAPI.PrintLog(TAG, "已经是最新版本");
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mContext != null && mDialog != null) {
			mDialog.cancel();
		}
		// The listener is optional and must be set before the task finishes, or the result is
		// dropped.
		if (taskReturnListener != null) {
			taskReturnListener.returnResult(result);
		}
	}

	/**
	 * 安装文件
	 */
	protected void installApk(File file) {
		// FLAG_ACTIVITY_NEW_TASK lets the installer start even when mContext is not an Activity.
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/**
	 * Returns null without touching the network when external storage is not mounted; otherwise it
	 * streams the body in 1 KB chunks into "vendor.apk" at the storage root, overwriting any
	 * earlier copy. The 5 s timeout covers only connecting.
	 */
	public File getFileFromServer(String path) throws Exception {
		// 如果相等的话表示sdcard可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			long fileSize = conn.getContentLength();
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),
					"vendor.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			try {
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} finally {
				fos.close();
				bis.close();
				is.close();
			}
			return file;
		} else {
			return null;
		}
	}

	/**
	 * onPostExecute is skipped after a cancel, so the dialog must also be dismissed here.
	 */
	@Override
	protected void onCancelled() {
		if (mContext != null && mDialog != null) {
			mDialog.cancel();
		}
	}

	private OnTaskReturnListener taskReturnListener;

	public void setOnTaskReturnListener(
			OnTaskReturnListener onTaskReturnListener) {
		this.taskReturnListener = onTaskReturnListener;
	}

	public interface OnTaskReturnListener {
		void returnResult(int result);
	}

}
