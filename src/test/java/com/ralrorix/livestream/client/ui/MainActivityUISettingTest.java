/*
 * Tests the settings screen reached from the device tab, plus WebActivity and logout. openSettings
 * registers a user with a direct HTTP GET to the api.base address, logs in through the UI, builds
 * the main screen from the intent login started, switches tabs and opens SettingUI. The main
 * controller is kept in a field so that the @After method can tear it down. The logout checks
 * cover the user model, the device connection, the persisted cookies, the open screens and the
 * start page that follows.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.loopj.android.http.PersistentCookieStore;
import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.command.CommandSender;
import com.ralrorix.livestream.client.common.GlobalInfo;
import com.ralrorix.livestream.client.model.DeviceModel;
import com.ralrorix.livestream.client.model.UserModel;
import com.ralrorix.livestream.command.request.status.StatusCommandRequest;
import com.ralrorix.net.ApiBase;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Settings from the device tab: user, version, cache, web pages, user page, logout. */
public class MainActivityUISettingTest extends JobTestBase {
    private static final String PHONE = "12345678901";
    /**
     * Only openSettings sets this field. Tests that build activities directly leave it null, and
     * closeMain skips it then.
     */
    private ActivityController<MainActivityUI> main;

    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private SettingUI openSettings() throws Exception {
        // Registration goes straight to the server, not through the app, so the user exists before
        // login. The stream is opened and closed only to send the request.
        new URL(System.getProperty("api.base") + "user/registration?number=" + PHONE
                + "&password=secret1&username=anna&email=anna@mail.example&qq=123456").openStream().close();
        LoginActivityUI login = Robolectric.buildActivity(LoginActivityUI.class).setup().get();
        login.userET.setText(PHONE);
        login.passwordET.setText("secret1");
        login.btnLogin.performClick();
        waitFor("signed in", login::isFinishing);
        // The main screen is built from the intent that login started, so it gets whatever extras
        // login passed.
        main = Robolectric.buildActivity(MainActivityUI.class, shadowOf(login).getNextStartedActivity()).setup();
        ((CommonTabLayout) main.get().findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, main.get().rlUser.getVisibility());
        main.get().rlUser.performClick();
        return next(main.get(), SettingUI.class);
    }

    @Test
    public void settingsShowUserCacheAndPagesAndLogOut() throws Exception {
        // A 2048-byte file in the cache directory makes the settings screen report 2.00KB (2048 /
        // 1024 = 2).
        File cached = new File(BaseApplication.get().getCacheDir(), "img.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingUI setting = openSettings();
        assertEquals("anna", text(setting, R.id.tv_user_name));
        assertEquals("1.0", text(setting, R.id.tv_version_name));
        assertEquals("2.00KB", text(setting, R.id.tv_cache));
        setting.findViewById(R.id.rl_wipe_cache).performClick();
        // Confirming the wipe deletes the file, and the size line drops to 0.00B.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(cached.exists());
        assertEquals("0.00B", text(setting, R.id.tv_cache));

        setting.findViewById(R.id.rl_user).performClick();
        UserUI user = next(setting, UserUI.class);
        // The number is masked, keeping its first three and last four digits.
        assertEquals("123****8901", text(user, R.id.tv_phone_num));
        assertEquals("anna@mail.example", text(user, R.id.tv_email));
        assertEquals("123456", text(user, R.id.tv_qq));
        // Registration gave no balance, so zero is shown with the currency sign and two decimals.
        assertEquals("￥0.00", text(user, R.id.tv_balance));

        // Binding a box connects the device, and the earlier requests saved cookies, so logout has
        // both to clear.
        DeviceFragmentUITest.bindBox("00:11:22:33:44:55");
        assertTrue(DeviceModel.isConnected());
        assertFalse(new PersistentCookieStore(setting).getCookies().isEmpty());
        setting.findViewById(R.id.rl_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // This dialog's OK button carries the logout label.
        assertEquals(setting.getString(R.string.logout_ok), ((TextView) confirm.findViewById(R.id.dialog_ok)).getText());
        confirm.findViewById(R.id.dialog_ok).performClick();
        assertFalse(UserModel.get(setting).isLogged());
        assertFalse(DeviceModel.isConnected());
        assertTrue(new PersistentCookieStore(setting).getCookies().isEmpty());
        // Logout finishes both the settings screen and the user page, then starts the start page
        // from the application context.
        assertTrue(setting.isFinishing() && user.isFinishing());
        assertEquals(StartPageActivityUI.class.getName(),
                shadowOf(BaseApplication.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A canned load error passed to the WebView client. Its code and text are only payload for
     * onReceivedError.
     */
    private static final WebResourceError FAILED = new WebResourceError() {
        public int getErrorCode() {
            return -2;
        }

        public CharSequence getDescription() {
            return "host not found";
        }
    };

    /** A load request: isForMainFrame answers mainFrame. */
    private static WebResourceRequest request(boolean mainFrame) {
        // A dynamic proxy implements the interface without a platform class. getUrl answers the
        // about URL and every other method returns mainFrame, so only getUrl and boolean-returning
        // methods may be called on it.
        return (WebResourceRequest) Proxy.newProxyInstance(MainActivityUISettingTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(GlobalInfo.URL_ABOUT) : mainFrame);
    }

    @Test
    public void failedImageShowsNoErrorAndBackClosesARedirectedHomePage() {
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("webUrl", GlobalInfo.URL_ABOUT)).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // A failed subresource, with mainFrame false, must leave the error panel hidden.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), FAILED);   // an image fails
        assertEquals(View.GONE, page.findViewById(R.id.ll_web_error).getVisibility());

        // The trailing slash mimics a redirect of the home page. With no history behind it, back
        // must close the page rather than stay.
        web.loadUrl(GlobalInfo.URL_ABOUT + "/");   // the home page redirected, nothing behind it
        shadowOf(web).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void logOutBeforeAnyRequestClearsTheSavedSession() {
        // Logging in only through the model means no request has yet created ApiBase's cookie
        // store.
        UserModel.get(null).login("{\"username\":\"anna\"}", 0, System.currentTimeMillis());
        new PersistentCookieStore(BaseApplication.get()).addCookie(new BasicClientCookie("sid", "old"));
        // Clearing the static store makes logout handle the case where the app has not created its
        // store yet. The persisted cookie must still be removed.
        ReflectionHelpers.setStaticField(ApiBase.class, "cookieStore", null);   // no request made yet
        SettingUI setting = Robolectric.buildActivity(SettingUI.class).setup().get();
        setting.findViewById(R.id.rl_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(new PersistentCookieStore(setting).getCookies().isEmpty());
        assertEquals(StartPageActivityUI.class.getName(),
                shadowOf(BaseApplication.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheCommandTimerAndLeavesNoUserName() throws Exception {
        SettingUI setting = openSettings();
        // Sending a command starts the CommandSender's scheduled executor. The reference is taken
        // before logout so its shutdown can be checked afterwards.
        CommandSender.sendCommand(new StatusCommandRequest(), null);
        ScheduledThreadPoolExecutor timer = ReflectionHelpers.getStaticField(CommandSender.class, "executorService");
        setting.findViewById(R.id.rl_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(timer.isShutdown());
        // After logout the user name is null, not the old value.
        assertNull(UserModel.get(setting).getUserName());
    }

    @Test
    public void aClosedScreenIsNotKept() throws Exception {
        SettingUI setting = openSettings();
        setting.findViewById(R.id.rl_user).performClick();
        // The user page is built from the started intent and fully destroyed, then opened a second
        // time.
        ActivityController<UserUI> user = Robolectric.buildActivity(UserUI.class,
                shadowOf(setting).getNextStartedActivity()).setup();
        user.pause().stop().destroy();
        setting.findViewById(R.id.rl_user).performClick();
        next(setting, UserUI.class);
        // BaseApplication's own list of activities must not hold on to the destroyed instance.
        List<Activity> kept = ReflectionHelpers.getField(BaseApplication.get(), "activities");
        assertFalse(kept.contains(user.get()));
    }

    @Test
    public void webPagesOpenWithTitleAndUrlAndGoBackAndRetry() throws Exception {
        SettingUI setting = openSettings();
        // The three arrays run in parallel: entry i opens a page whose title is titles[i] and
        // whose URL is urls[i]. page ends up as the last one opened.
        int[] entries = {R.id.rl_about_our, R.id.rl_feedback, R.id.rl_function};
        int[] titles = {R.string.about_our, R.string.feedback, R.string.function_introduction};
        String[] urls = {GlobalInfo.URL_ABOUT, GlobalInfo.URL_FEED_BACK, GlobalInfo.URL_INTRODUCE};
        WebActivity page = null;
        for (int i = 0; i < entries.length; i++) {
            setting.findViewById(entries[i]).performClick();
            page = next(setting, WebActivity.class);
            assertEquals(setting.getString(titles[i]), text(page, R.id.title));
            assertEquals(urls[i], ((WebView) page.findViewById(R.id.webview)).getUrl());
        }

        WebView web = page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        // A main-frame failure shows the error panel. Retry hides it and reloads once, and the
        // page finishing makes the WebView visible again.
        shadow.getWebViewClient().onReceivedError(web, request(true), FAILED);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_web_error).getVisibility());
        page.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.ll_web_error).getVisibility());
        assertEquals(1, shadow.getReloadInvocations());
        shadow.getWebViewClient().onPageFinished(web, GlobalInfo.URL_INTRODUCE);
        assertEquals(View.VISIBLE, web.getVisibility());

        // While the WebView has history, the back area calls goBack once and keeps the page open.
        web.loadUrl(GlobalInfo.URL_INTRODUCE + "/more");
        shadow.setCanGoBack(true);
        page.findViewById(R.id.ll_back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // Once back on the page's starting URL, the back area closes the page even though the
        // WebView still reports history.
        web.loadUrl(GlobalInfo.URL_INTRODUCE);
        page.findViewById(R.id.ll_back).performClick();
        assertTrue(page.isFinishing());
    }
}
