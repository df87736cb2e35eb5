/*
 * Application subclass that sets up networking, crash reporting and global info at startup and
 * publishes itself through a static getter. It keeps a list of live activities, which addActivity
 * prunes and appends to. The finish helpers and onTerminate walk that list to close groups of
 * screens. It also offers a one-time version check that may show an update dialog. The dialog
 * starts UpdateSWService with the download url, and onLowMemory stops that service.
 */
package com.ralrorix.livestream.client;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.telteria.client.Telteria;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.livestream.client.common.CustomDialogFactory;
import com.ralrorix.livestream.client.common.GlobalInfo;
import com.ralrorix.livestream.client.ui.ActivityUI;
import com.ralrorix.livestream.client.ui.RegisterFirstUI;
import com.ralrorix.livestream.client.ui.RegisterThreeUI;
import com.ralrorix.livestream.client.ui.RegisterTwoUI;
import com.ralrorix.livestream.client.ui.ResetPasswordFirstUI;
import com.ralrorix.livestream.client.ui.ResetPasswordTwoUI;
import com.ralrorix.livestream.client.ui.StartPageActivityUI;
import com.ralrorix.livestream.client.version.UpdateSWService;
import com.ralrorix.livestream.client.wxapi.WXEntryActivity;
import com.ralrorix.net.Api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseApplication extends Application {

  public static String buglyID = "YOUR_BUGLY_APP_ID";

  /**
   * Destroyed activities are dropped from this list when the next one is added.
   */
  private List<Activity> activities = new ArrayList<>();

  /**
   * The first checkUpdate call sets this, and nothing in this class resets it. So the update
   * prompt can appear at most once per process, and onLowMemory uses it to decide whether to stop
   * the update service.
   */
  public boolean hasCheckVersion = false;

  public static int WX_BACK_TYPE = WXEntryActivity.SHARE;
  public static String WX_APP_ID = "YOUR_WX_APP_ID";
  public static String WX_App_Secret = "YOUR_WX_APP_SECRET";

  /**
   * Set in onCreate, so get() returns null until the application has been created.
   */
  private static BaseApplication _application = null;

  /**
   * Api, Telteria, crash reporting and GlobalInfo all receive a context here before any activity
   * runs, and _application is assigned in between.
   */
  @Override public void onCreate() {
    super.onCreate();
    Api.setup(getApplicationContext());
    _application = this;
    Telteria.setAndroidContext(this);
    CrashReport.initCrashReport(getApplicationContext(), buglyID, false);
    GlobalInfo.getInstance(this);
  }

  /**
   * Destroyed entries are removed through the iterator, because removing from the list inside a
   * for-each loop would throw ConcurrentModificationException. The new activity is then appended
   * without a duplicate check.
   */
  public void addActivity(Activity activity) {
    for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
      if (it.next().isDestroyed()) {
        it.remove();
      }
    }
    activities.add(activity);
    CommonAPI.PrintLog("addActivity =" + activity.getLocalClassName());
  }

  /**
   * Finishes every activity still held in the list, skipping null entries, then cancels all
   * notifications posted by the app.
   */
  @Override public void onTerminate() {
    super.onTerminate();
    for (Activity activity : activities) {
      if (activity != null) {
        CommonAPI.PrintLog("^^^^^Finish Activity =" + activity.getLocalClassName());
        activity.finish();
      }
    }

    clearAllNotify();
  }

  public void clearAllNotify() {
    NotificationManager mNotificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    mNotificationManager.cancelAll();
  }

  public static BaseApplication get() {
    return _application;
  }

  /**
   * The flag is set before the comparison, so even a check that finds no newer version blocks
   * later prompts. For example, a server code of 12 against an installed 10 shows the dialog,
   * while 10 against 10 does nothing.
   */
  public void checkUpdate(final Activity activity, int versionCode, final String url) {
    if (!hasCheckVersion) {
      hasCheckVersion = true;
      int currentCode = CommonAPI.getVersionCode(activity);
      if (versionCode > currentCode) {
        showUpdateDialog(activity, url);
      }
    }
  }

  /**
   * Builds the dialog from a layout in which the message, OK and cancel views are found by id. OK
   * starts UpdateSWService with the url as the "url" extra and closes the dialog. Cancel only
   * closes it.
   */
  public void showUpdateDialog(final Activity activity, final String url) {
    LayoutInflater inflater =
        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    final View view = inflater.inflate(R.layout.dialog_version_update, null);
    TextView text = (TextView) view.findViewById(R.id.tv_message);
    text.setText(getString(R.string.hint_update_soft));
    final TextView btnOk = (TextView) view.findViewById(R.id.dialog_ok);
    final TextView btnCancel = (TextView) view.findViewById(R.id.dialog_cancel);

    btnOk.setText(getString(R.string.hint_update_now));
    btnCancel.setText(activity.getString(R.string.hint_no_update));

    final Dialog mDialog =
        CustomDialogFactory.createDialog(activity, view, false);

    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent updateIntent = new Intent(activity, UpdateSWService.class);
        updateIntent.putExtra("url", url);
        activity.startService(updateIntent);
        mDialog.cancel();
      }
    });

    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mDialog.cancel();
      }
    });

    mDialog.show();
  }

  /**
   * A stop request is sent only if a version check has run this session.
   */
  @Override public void onLowMemory() {
    super.onLowMemory();
    if (hasCheckVersion) {
      Intent updateIntent = new Intent(this, UpdateSWService.class);
      stopService(updateIntent);
    }
  }

  /**
   * Activities are matched by simple class name. Finished activities stay in the list until a
   * later addActivity finds them destroyed.
   */
  public void finishStartAndRegister() {
    String clsName;
    for (Activity activity : activities) {
      clsName = activity.getClass().getSimpleName();
      if (clsName.equals(StartPageActivityUI.class.getSimpleName())
          || clsName.equals(RegisterFirstUI.class.getSimpleName())
          || clsName.equals(RegisterTwoUI.class.getSimpleName())
          || clsName.equals(RegisterThreeUI.class.getSimpleName())) {
        activity.finish();
      }
    }
  }

  public void finishReset() {
    String clsName;
    for (Activity activity : activities) {
      clsName = activity.getClass().getSimpleName();
      if (clsName.equals(ResetPasswordFirstUI.class.getSimpleName())
          || clsName.equals(ResetPasswordTwoUI.class.getSimpleName())) {
        activity.finish();
      }
    }
  }

  /**
   * Finishes every ActivityUI instance in the list, matched by simple class name.
   */
  public void finishActivity() {
    String clsName;
    for (Activity activity : activities) {
      clsName = activity.getClass().getSimpleName();
      if (clsName.equals(ActivityUI.class.getSimpleName())){
        activity.finish();
      }
    }
  }
}
