/*
 * Tests the two list screens for user 7: the project list with its search and pull-to-refresh, and
 * the ranking by PM10. open waits until the list has an adapter, text builds a new row view from
 * the adapter to read one field, and tap clicks a row through the ListView and returns the started
 * intent after checking it targets the video detail.
 */
package com.hikvision.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.hikvision.sdk.demo.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectListTest {

    @BeforeClass
    public static void startService() throws Exception {
        Service.start();
    }

    /** Opens the screen for user 7 and waits for its list. */
    private static <T extends Activity> ListView open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra("usersId", "7")).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.Lv);
        // Polls until the screen has set an adapter on the list.
        Service.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(ListView list, int row, int id) {
        // Passing no view to reuse asks the adapter for a new row, so any row can be read, on
        // screen or not.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a row as a user does and gives the intent it starts. */
    private static Intent tap(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        // performItemClick calls the list's item click listener, with the row number as both
        // position and id.
        list.performItemClick(view, row, row);
        // The list's context is the activity that open built.
        Intent started = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ListDetailVideoActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void listShowsTheUsersProjectsAndOpensTheDetail() throws Exception {
        ListView list = open(ListMainActivity.class);
        // User 7 has three projects.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("项目 ： 滨江花园二期", text(list, 0, R.id.tv_name));
        assertEquals("设备编号： YC2018002", text(list, 1, R.id.sn2));
        assertEquals("绑定在线", text(list, 2, R.id.state));

        Intent started = tap(list, 1);
        assertEquals("102", started.getStringExtra("ProjectId"));
        assertEquals("YC2018002", started.getStringExtra("SN"));
        assertEquals("null", started.getStringExtra("ipadress"));
        // Row 0 passes its address through, while row 1 passes the text null.
        assertEquals("192.0.2.21", tap(list, 0).getStringExtra("ipadress"));

        Activity activity = (Activity) list.getContext();
        activity.findViewById(R.id.re).performClick();
        // The re button finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFiltersAndPullReloads() throws Exception {
        final ListView list = open(ListMainActivity.class);
        Activity activity = (Activity) list.getContext();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("科创", false);
        // With submit false only the text-change callback fires, so the screen must filter as the
        // text changes; the wait covers filtering that finishes later.
        Service.waitFor(() -> list.getAdapter().getCount() == 1);
        // After filtering, the one row left is project 103.
        assertEquals("103", tap(list, 0).getStringExtra("ProjectId"));

        // The filtered adapter is kept so the wait below can tell when the reload has put in a new
        // one.
        final ListAdapter before = list.getAdapter();
        View swipe = activity.findViewById(R.id.swipeRefreshLayout);
        long now = SystemClock.uptimeMillis();
        // A press at y 10 and a move to y 800 pull the layout 790 pixels down; no release is sent.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 800, 0));
        // Moves the main looper's clock two seconds ahead so that work the pull posted with a
        // delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        // Identity, not count, shows that a new adapter was set.
        Service.waitFor(() -> list.getAdapter() != before);
        // The reload shows all three projects again, so the search filter no longer applies.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void rankingIsSortedByPm10() throws Exception {
        ListView list = open(PMListMainActivity.class);
        // Rows come in descending PM10 order: 152.0, 86.5, then 43.0.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("152.0", text(list, 0, R.id.pm10));
        assertEquals("86.5", text(list, 1, R.id.pm10));
        assertEquals("43.0", text(list, 2, R.id.pm10));
        Intent started = tap(list, 2);
        assertEquals("103", started.getStringExtra("ProjectId"));
        assertEquals("YC2018003", started.getStringExtra("SN"));
    }
}
