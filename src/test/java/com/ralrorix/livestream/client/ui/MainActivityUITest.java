/*
 * Tests the activity list fragment on the main screen's first tab, and creating an activity from
 * the main screen. Activities are added to the server and the main screen is opened for a user
 * logged in through the model. The list loads its pages asynchronously, so every step waits for an
 * adapter item count. Counts include one footer row. Page 1 is ten rows plus the footer, giving
 * 11. All twelve activities plus the footer give 13.
 */
package com.ralrorix.livestream.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.adapter.ActivityAdapter;
import com.ralrorix.livestream.client.model.UserModel;
import com.ralrorix.model.ActivityModel;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;

/** The activity list on tab 0 of the main screen, and creating an activity from it. */
public class MainActivityUITest extends JobTestBase {

    private MainActivityUI open() {
        // Logging in through the model avoids a server round trip. The JSON and the timestamp are
        // minimal values.
        UserModel.get(null).login("{\"id\":1,\"username\":\"u\"}", 0, 1L);
        return Robolectric.buildActivity(MainActivityUI.class).setup().get();
    }

    private static RecyclerView rows(ActivityListFragmentUI list) {
        // The fragment's recyclerView field is a container whose first child is the swipe layout.
        // The actual RecyclerView is searched for among the swipe layout's children. The loop has
        // no bound, so it requires a RecyclerView to be among them.
        ViewGroup swipe = (ViewGroup) list.recyclerView.getChildAt(0);
        for (int i = 0; ; i++) {
            if (swipe.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) swipe.getChildAt(i);
            }
        }
    }

    private static String footer(RecyclerView rv) {
        // Scrolling to the last position makes the list bind the footer, which may not have
        // happened yet, hence the wait.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor("footer", () -> rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1) != null);
        View f = rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1).itemView;
        // The footer's first child is taken as its text view.
        return String.valueOf(((TextView) ((ViewGroup) f).getChildAt(0)).getText());
    }

    /** The list with twelve activities on the server, once page 1 shows (ten rows and the footer). */
    private ActivityListFragmentUI twelveActivitiesPageOne() {
        for (int i = 1; i <= 12; i++) {
            // Start times rise with i, so act12 is the newest.
            server.addActivity("act" + i, 1700000000L + i, true);
        }
        ActivityListFragmentUI list = open().activityListFragmentUI;
        waitFor("page 1", () -> rows(list).getAdapter().getItemCount() == 11);
        return list;
    }

    /** Pages up to the last, pull to refresh from page 1, a tap opens the activity. */
    @Test
    public void listPagesRefreshesAndOpens() {
        ActivityListFragmentUI list = twelveActivitiesPageOne();
        RecyclerView rv = rows(list);
        rv.scrollToPosition(10);
        // Scrolling to position 10 loads the next page. Ten rows plus the remaining two plus the
        // footer give 13, and the footer then shows its last-page text.
        waitFor("page 2", () -> rv.getAdapter().getItemCount() == 13);
        assertEquals("没有更多了", footer(rv));

        server.addActivity("fresh", 1700000100L, true);
        // the pull gesture's end: the listener the list set on the swipe layout
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.recyclerView.getChildAt(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // A refresh replaces the list with page 1 only, so the count is back to 11 although
        // thirteen activities now exist.
        waitFor("page 1 again", () -> rv.getAdapter().getItemCount() == 11);

        rv.scrollToPosition(0);
        waitFor("row 0", () -> rv.findViewHolderForAdapterPosition(0) != null);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // The new activity has the latest start time, so it is listed first.
        assertEquals("fresh", ((TextView) row.findViewById(R.id.title)).getText().toString());
        ((ViewGroup) row).getChildAt(0).performClick(); // the ripple layout hands its click listener to its child
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda both poll for the intent and keep it for the
        // assertions.
        waitFor("ActivityUI", () -> (next[0] = shadowOf(list.getActivity()).getNextStartedActivity()) != null);
        assertEquals(ActivityUI.class.getName(), next[0].getComponent().getClassName());
        // The server numbers activities in the order they were added, so the thirteenth is "13".
        assertEquals("13", ((ActivityModel) next[0].getParcelableExtra("activity_model")).id);
    }

    /** A first page answered with an error is asked for again. */
    @Test
    public void firstPageAskedAgainAfterAnError() {
        server.addActivity("act1", 1700000000L, true);
        String base = System.getProperty(BackendServer.PROPERTY);
        ActivityListFragmentUI list;
        synchronized (server) {   // the answer, an error for an unknown path, waits until the address is right again
            System.setProperty(BackendServer.PROPERTY, base + "none/");
            list = open().activityListFragmentUI;
            System.setProperty(BackendServer.PROPERTY, base);
        }
        // The first request went to an unknown path and got an error. The fragment must ask for
        // page 1 again, now at the right address, and show one row plus the footer.
        waitFor("page 1", () -> rows(list).getAdapter().getItemCount() == 2);
    }

    /** A pull while the next page loads reloads page 1 alone. */
    @Test
    public void refreshWhileLoadingMoreReloadsPageOne() {
        ActivityListFragmentUI list = twelveActivitiesPageOne();
        RecyclerView rv = rows(list);
        // Load-more and refresh start back to back. The refresh must win, so the list ends with
        // page 1's 11 items and not page 2 appended.
        list.onLoadMore();
        list.onRefresh();
        waitFor("page 1 again", () -> rv.getAdapter().getItemCount() == 11);
    }

    /** A page answered after the main screen has closed is dropped. */
    @Test
    public void pageAnsweredAfterTheScreenClosesIsDropped() throws Exception {
        UserModel.get(null).login("{\"id\":1,\"username\":\"u\"}", 0, 1L);
        ActivityController<MainActivityUI> main = Robolectric.buildActivity(MainActivityUI.class).setup();
        Thread.sleep(1000);   // page 1's answer waits on the main looper
        // Destroying the screen before the looper runs delivers the pending answer to a closed
        // screen. The test passes if idling the looper throws nothing.
        main.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** The list's panels: server down, reload, none, refresh. */
    @Test
    public void serverDownThenNoActivityThenOne() throws Exception {
        // With the server stopped, the first load fails and the reload panel appears.
        server.stop();
        ActivityListFragmentUI list = open().activityListFragmentUI;
        waitFor("reload panel", () -> list.llCheck.isShown());

        // A new server is started and stored in the field, so the later addActivity call goes to
        // it.
        server = BackendServer.start();
        list.tvReLoad.performClick();
        // An empty answer swaps the reload panel for the no-activity panel.
        waitFor("no-activity panel", () -> list.llNoActivity.isShown());
        assertFalse(list.llCheck.isShown());

        server.addActivity("first", 1700000000L, true);
        // The no-activity panel's own reload button fetches again, giving one row plus the footer.
        list.tvNoReLoad.performClick();
        waitFor("one row", () -> rows(list).getAdapter().getItemCount() == 2);
        assertFalse(list.llNoActivity.isShown());
        assertTrue(list.recyclerView.isShown());
    }

    /** "+" opens the create screen; a title and a picked time create the activity the list then shows. */
    @Test
    public void createActivityShowsInList() {
        // A real login is made because creating an activity is sent to the server as this user.
        server.addUser("13800000000", "secret1", 0);
        LoginActivityUI login = Robolectric.buildActivity(LoginActivityUI.class).setup().get();
        login.userET.setText("13800000000");
        login.passwordET.setText("secret1");
        login.btnLogin.performClick();
        waitFor("login", login::isFinishing);
        MainActivityUI main = Robolectric.buildActivity(MainActivityUI.class).setup().get();
        ActivityListFragmentUI list = main.activityListFragmentUI;
        waitFor("empty list", () -> list.llNoActivity.isShown());

        main.rlRight.performClick();
        // The create screen is started for a result, which the test later hands back to the main
        // screen.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityCreateUI create = Robolectric.buildActivity(ActivityCreateUI.class, open).setup().get();
        create.findViewById(R.id.btn_create).performClick();
        // An empty title is refused with a toast, and the screen stays open.
        assertEquals("请输入活动名称", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        ((EditText) create.findViewById(R.id.edt_title)).setText("new one");
        create.findViewById(R.id.tv_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in both DatePickerDialog and Calendar, so 4 is May. The final
        // assertion prints raw Calendar fields, so it expects 4.
        date.updateDate(2030, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper work from the date pick before the time picker is opened.
        ShadowLooper.idleMainLooper();
        create.findViewById(R.id.tv_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 8);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        create.findViewById(R.id.btn_create).performClick();
        waitFor("created", create::isFinishing);

        // The create screen's result intent is delivered to the main screen, after which the list
        // shows the new activity.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        waitFor("listed", () -> rows(list).getAdapter().getItemCount() == 2);
        Calendar c = Calendar.getInstance();
        // startTime is stored in seconds, so it is multiplied by 1000 for Calendar.
        c.setTimeInMillis(ActivityModel.get("1").startTime * 1000L);
        // Fields are printed unpadded and with the zero-based month, which gives 2030-4-6 7:8.
        assertEquals("new one 2030-4-6 7:8", ActivityModel.get("1").title + " " + c.get(Calendar.YEAR) + "-"
                + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY)
                + ":" + c.get(Calendar.MINUTE));
    }

    @Test
    public void anAfternoonStartReadsAsAfternoon() {
        MainActivityUI main = open();
        ActivityModel a = new ActivityModel();
        Calendar c = Calendar.getInstance();
        c.set(2030, 4, 6, 15, 30);
        // Converted to seconds since the epoch, the unit that startTime uses.
        a.startTime = c.getTimeInMillis() / 1000;
        ArrayList<ActivityModel> list = new ArrayList<>();
        list.add(a);
        ActivityAdapter adapter = new ActivityAdapter(main, list);
        // The row is created and bound directly through the adapter, with a plain FrameLayout as
        // its parent and no RecyclerView.
        ActivityAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(row, 0);
        // The start time is shown in 24-hour form, so 15:30 and not 3:30.
        assertTrue(((TextView) row.itemView.findViewById(R.id.startTime)).getText().toString().endsWith(" 15:30"));
    }
}
