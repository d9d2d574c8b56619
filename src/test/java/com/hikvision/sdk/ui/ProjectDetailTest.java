/*
 * Tests the two project detail screens, each opened with the ProjectId, SN and ipadress extras
 * that the list screens send. open waits until the project name reaches a1, values joins the
 * sixteen value fields in a fixed order, stateImage tells which drawable resource the state icon
 * was made from, and click returns the latest toast after a button press. Covers the countdown
 * reload of the plain detail and the video screen's play, capture, record, sound and stop paths,
 * with a camera address and without one.
 */
package com.hikvision.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.sdk.demo.R;
import com.hikvision.sdk.utils.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectDetailTest {

    /**
     * Sixteen fields, a1 to a7 then b1 to b9, in the order values joins them; the expected strings
     * in the tests follow this order.
     */
    private static final int[] VALUES = {R.id.a1, R.id.a2, R.id.a3, R.id.a4, R.id.a5, R.id.a6, R.id.a7,
            R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8, R.id.b9};

    @BeforeClass
    public static void startService() throws Exception {
        Service.start();
    }

    /** Starts the screen as the lists start it and waits for the detail. */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, String projectId, String sn,
                                                                   String ipadress) throws Exception {
        // ipadress is always passed as a string; the tests use the text null for a project without
        // a camera address.
        Intent intent = new Intent().putExtra("ProjectId", projectId).putExtra("SN", sn).putExtra("ipadress", ipadress);
        // setup runs the lifecycle up to resume, which starts the load; the detail arrives later,
        // so a1 is polled.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        final TextView a1 = (TextView) controller.get().findViewById(R.id.a1);
        // An empty a1 means the detail has not been shown yet.
        Service.waitFor(() -> a1.length() > 0);
        return controller;
    }

    private static String values(Activity activity) {
        StringBuilder shown = new StringBuilder();
        for (int id : VALUES) {
            // Puts a comma only before the second and later values, so three values a, b and c
            // give a,b,c.
            shown.append(shown.length() == 0 ? "" : ",").append(((TextView) activity.findViewById(id)).getText());
        }
        return shown.toString();
    }

    private static int stateImage(Activity activity) {
        // getCreatedFromResId gives the resource id the drawable came from, which lets the tests
        // compare with R.mipmap ids instead of bitmaps.
        return shadowOf(((ImageView) activity.findViewById(R.id.a22)).getDrawable()).getCreatedFromResId();
    }

    private static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Gives null if no toast has been shown yet, and an earlier toast's text if the click
        // shows none.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void detailShowsTheValuesAndReloadsWhenTheCountdownEnds() throws Exception {
        ActivityController<ListDetailActivity> controller = open(ListDetailActivity.class, "101", "YC2018001", "192.0.2.21");
        final ListDetailActivity activity = controller.get();
        assertEquals("滨江花园二期,绑定在线,YC2018001,86.5,35.2,62.0,21.4,48,2.3,东北风,101.2,0.0,开启,正常,"
                + "2026-12-12 09:30:00,达标", values(activity));
        // pc1 goes with the online state here; the last test expects pc2 for the offline one.
        assertEquals(R.mipmap.pc1, stateImage(activity));

        final TextView a1 = (TextView) activity.findViewById(R.id.a1);
        final TextView a8 = (TextView) activity.findViewById(R.id.a8);
        // Waits until the countdown shown in a8 reads 120s.
        Service.waitFor(() -> a8.getText().toString().equals("120s"));
        // recLen is a private field of the screen, so reflection is needed; setting it to 1 lets
        // the countdown end on its next tick instead of after the full count.
        Field recLen = ListDetailActivity.class.getDeclaredField("recLen");
        recLen.setAccessible(true);
        recLen.setInt(activity, 1);
        // Clearing a1 first makes the next wait pass only once the reload writes the name again.
        a1.setText("");
        Service.waitFor(() -> a1.length() > 0);
        controller.destroy();
    }

    @Test
    public void videoPlaysCapturesRecordsAndSounds() throws Exception {
        ActivityController<ListDetailVideoActivity> controller =
                open(ListDetailVideoActivity.class, "101", "YC2018001", "192.0.2.21");
        ListDetailVideoActivity activity = controller.get();
        assertEquals("滨江花园二期", ((TextView) activity.findViewById(R.id.a1)).getText().toString());
        // This toast comes from starting the live view while open was waiting.
        assertEquals("播放视频成功！", ShadowToast.getTextOfLatestToast());

        // Counting first keeps the check independent of pictures already in the folder; one
        // capture must add exactly one file.
        int pictures = FileUtils.getPictureDirPath().list().length;
        assertEquals(activity.getString(R.string.capture_success), click(activity, R.id.capture_view));
        assertEquals(pictures + 1, FileUtils.getPictureDirPath().list().length);

        Button record = (Button) activity.findViewById(R.id.record_view);
        assertEquals(activity.getString(R.string.start_record_success), click(activity, R.id.record_view));
        assertEquals(activity.getString(R.string.stop_record), record.getText().toString());
        assertTrue(FileUtils.getVideoDirPath().list().length > 0);
        // The same button toggles, its text flipping between the stop and start labels on each
        // click.
        assertEquals(activity.getString(R.string.stop_record_success), click(activity, R.id.record_view));
        assertEquals(activity.getString(R.string.start_record), record.getText().toString());

        Button sound = (Button) activity.findViewById(R.id.sound_view);
        assertEquals(activity.getString(R.string.start_Audio_success), click(activity, R.id.sound_view));
        assertEquals(activity.getString(R.string.stop_Audio), sound.getText().toString());
        // Stopping sound shows a toast with the stop_Audio string, the same text the button
        // carried before this click.
        assertEquals(activity.getString(R.string.stop_Audio), click(activity, R.id.sound_view));
        assertEquals(activity.getString(R.string.start_Audio), sound.getText().toString());

        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surfaceView);
        // Calls every registered callback's surfaceDestroyed as the system would when the surface
        // goes away; the screen answers by stopping the live view.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        assertEquals(activity.getString(R.string.live_stop_success), ShadowToast.getTextOfLatestToast());
        // With the live view stopped, a capture must fail.
        assertEquals(activity.getString(R.string.capture_fail), click(activity, R.id.capture_view));
        controller.destroy();
    }

    @Test
    public void projectWithoutCameraShowsNoVideoAndItsOfflineState() throws Exception {
        // Project 102 has the text null as its address, so the screen plays nothing and shows a
        // toast instead.
        ActivityController<ListDetailVideoActivity> controller =
                open(ListDetailVideoActivity.class, "102", "YC2018002", "null");
        ListDetailVideoActivity activity = controller.get();
        assertEquals("未接入视频设备！", ShadowToast.getTextOfLatestToast());
        assertEquals("绑定离线", ((TextView) activity.findViewById(R.id.a2)).getText().toString());
        // pc2 goes with the offline state.
        assertEquals(R.mipmap.pc2, stateImage(activity));
        // Without a playing stream, capture and record both fail.
        assertEquals(activity.getString(R.string.capture_fail), click(activity, R.id.capture_view));
        assertEquals(activity.getString(R.string.start_record_fail), click(activity, R.id.record_view));
        controller.destroy();
    }
}
