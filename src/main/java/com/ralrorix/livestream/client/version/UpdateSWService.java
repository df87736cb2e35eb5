/*
 * Downloads an APK in a background thread when started with a "url" extra, shows its progress as a
 * notification, then opens the installer and stops itself. The worker thread posts Messages to
 * mainHandler, which updates the notification and starts the installer on the thread that created
 * the service. Progress text and percent reach the handler through the shared currentProgress
 * field, not the message. Binding returns a LocalBinder that exposes the service instance.
 */
package com.ralrorix.livestream.client.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.livestream.client.common.ConvertTools;
import com.ralrorix.livestream.client.common.GlobalKey;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateSWService extends Service {

	private NotificationManager mNotificationManager;
	public Bitmap btm;

	private IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand");
		CommonAPI.PrintLog(TAG, "onStartCommand");
		// This must run before the download thread starts: it sets btm, the large icon of every
		// progress notification, and mNotificationManager, which clearNotify uses.
		initNotify();

		if (intent != null) {
			String url = intent.getStringExtra("url");
			// A null intent or a missing "url" extra starts no download; each start that has a URL
			// spawns its own thread.
			if (url != null)
				new DownLoadThread(url).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Keeps the blocking network read off the main thread; run only forwards to startUpdateSW.
	 */
	private class DownLoadThread extends Thread {
		private String url;

		public DownLoadThread(String u) {
			this.url = u;
		}

		@Override
		public void run() {
			super.run();
			startUpdateSW(url);
		}

	}

	@Override
	public void onDestroy() {
		
		CommonAPI.PrintLog(TAG, "onDestroy");
		super.onDestroy();
	}

	private void initNotify() {
		btm = BitmapFactory.decodeResource(this.getResources(),
				R.mipmap.ralrorix_icon);
		// 定义NotificationManager
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 实例化NotificationCompat.Builde并设置相关属性
		mBuilder = new NotificationCompat.Builder(this)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(getDefaultIntent(0)).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(false).setSmallIcon(R.mipmap.ralrorix_icon);
	}

	public void clearNotify(int notifyId) {
		mNotificationManager.cancel(notifyId);
	}

	public void clearAllNotify() {
		mNotificationManager.cancelAll();
	}

	NotificationCompat.Builder mBuilder;

	/**
	 * Wraps an empty Intent with request code 1; initNotify uses it as the content intent.
	 */
	public PendingIntent getDefaultIntent(int flags) {
		return PendingIntent.getActivity(this, 1,
				new Intent(), flags);
	}

	public static final int MSG_DOWNLOADING = 1;
	public static final int MSG_DOWNLOAD_FINISH = 2;
	private static final String TAG = "UpdateSWService";
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the service, so
	 * handleMessage runs there, not on the download thread.
	 */
	Handler mainHandler = new Handler() {
		@Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // This reads currentProgress when the message is handled, so it shows the latest
            // value, which may be ahead of the value at send time.
            case MSG_DOWNLOADING:
            	showCustomProgressNotify(currentProgress.value
								,currentProgress.strShow);
                break;
            // For this case msg.obj holds the downloaded File.
            case MSG_DOWNLOAD_FINISH:
            	installApk((File) msg.obj);
                break;
            }
        };
    };

	Progress currentProgress;

	/**
	 * Builds a new notification on every call under UPDATE_SW_NOTIFY_ID, so each call replaces the
	 * last; the bar's maximum is 100. It is called from the download thread at start and from
	 * mainHandler afterwards.
	 */
	private void showCustomProgressNotify(int progress, String strShow) {
		 NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
								.setSmallIcon(R.drawable.ic_notify_small_update);
			mBuilder.setTicker("New message");
		mBuilder.setLargeIcon(btm);
		mBuilder.setContentTitle(getString(R.string.app_name)
				+ getString(R.string.version_update));
		mBuilder.setContentText(strShow);

		mBuilder.setProgress(100, progress, false);
		mBuilder.setAutoCancel(true);

		Notification notification = mBuilder.build();

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(GlobalKey.UPDATE_SW_NOTIFY_ID, notification);
	}

	/**
	 * 下载新版本安装包，下载完成后通过 mainHandler 安装
	 */
	public void startUpdateSW(String url) {
		// Runs on the download thread. If storage isn't mounted, the download returns null, no
		// finish message is sent and nothing is installed.
		try {
			showCustomProgressNotify(0, "开始下载");
			apkFile = downloadFileFromServer(url);
		} catch (Exception e) {
			e.printStackTrace();
			// Shown by every progress message still queued, as the handler reads currentProgress
			currentProgress = new Progress();
			currentProgress.strShow = "下载失败";
			sendMsgToHandler(mainHandler, MSG_DOWNLOADING, currentProgress);
			stopSelf();
		}
	}

	File apkFile;

	/**
	 * 安装文件
	 */
	protected void installApk(File file) {
		// The progress notification is cleared even when file is null; the service stops only
		// after the installer has been launched.
		clearNotify(GlobalKey.UPDATE_SW_NOTIFY_ID);
		if (file != null) {
			Intent intent = new Intent();
			// 执行动作
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// 执行的数据类型
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
			stopSelf();
		}
	}

	public File downloadFileFromServer(String apkUrl) throws Exception {
		Log.e(TAG, "开始加载APK apkUrl=" + apkUrl);
		// 如果相等的话表示sdcard可用
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				CommonAPI
				.PrintLog(TAG,
								"Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)");
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				// 获取到文件的大小
				long apkFileSize = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(Environment.getExternalStorageDirectory(),
						"vendor.apk");
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				// The byte total is kept as an int, and the formatted strings keep their last
				// value after the loop for the final progress text.
				int total = 0;
				String convertCount = null;
				String convertSize = null;
				long downloadCount = 0;
				int lastDownloadValue = 0;
				String percent;
				try {
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						downloadCount = total;
						convertCount = ConvertTools.setByteUnitConvert(
								downloadCount, "#0.00");
						convertSize = ConvertTools.setByteUnitConvert(apkFileSize,
								"#0.00");
						percent = convertCount + "/" + convertSize;

						// A new Progress is made for each chunk, and the handler reads whichever
						// one the field holds.
						currentProgress = new Progress();
						currentProgress.strShow =  percent ;
						// With 100L the product is computed as a long: 2,500,000 of 10,000,000
						// bytes gives 25, and files over about 21 MB don't overflow an int.
						currentProgress.value =  (int) (100L*downloadCount / apkFileSize) ;
						// 进度每增加10%才刷新一次通知
						if (currentProgress.value - lastDownloadValue >= 10) {
							lastDownloadValue = currentProgress.value;
							CommonAPI.PrintLog("currentProgress "+ currentProgress.value + currentProgress.strShow);
							sendMsgToHandler(mainHandler, MSG_DOWNLOADING,
									currentProgress);

						}
					}
				} finally {
					// The finally block closes both streams and disconnects even when a read
					// fails; the exception then reaches startUpdateSW, which reports the failure.
					fos.close();
					bis.close();
					is.close();
					conn.disconnect();
				}
				currentProgress = new Progress();
				currentProgress.strShow = "/" + convertSize;
				currentProgress.value = 100;
				// The install is started by this message on the handler thread, so it doesn't
				// depend on the caller using the return value.
				sendMsgToHandler(mainHandler, MSG_DOWNLOAD_FINISH,
						file);
				return file;
			} else {
				CommonAPI
						.PrintLog(TAG,
								"不等于(Environment.MEDIA_MOUNTED)");
				return null;
			}
	}
	
	/**
	 * strShow is the "done/total" text and value is the percent from 0 to 100.
	 */
	class Progress{
		public String strShow;
		public int value;

	}

	private void sendMsgToHandler(Handler mHandler, int msgWhat, Object msgObj){
		   Message msg = new Message();   
	        msg.what = msgWhat;    
	        msg.obj =msgObj;      
	        mHandler.sendMessage(msg);

	}
	
	/**
	 * getService is package-private, so only bound clients in this package can reach the service
	 * instance.
	 */
	public class LocalBinder extends Binder {
		UpdateSWService getService() {
			return UpdateSWService.this;
		}
	}
}
