/*
 * Checks the home screen end to end: the first tab's fragment shows at start, each of its three
 * tiles starts its own screen carrying the usersId the home screen received, and the second tab
 * swaps in the second fragment, whose version item opens an http page.
 */
package com.hikvision.sdk.ui;

import android.content.Intent;

import com.hikvision.sdk.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Test
    public void tabsSwitchFragmentsAndTilesOpenTheirScreens() {
        Intent start = new Intent().putExtra("usersId", "7");
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class, start).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FirstFragment);

        // tiles and screens are parallel arrays: clicking tile i must start screens[i].
        int[] tiles = {R.id.aa, R.id.cc, R.id.dd};
        Class<?>[] screens = {ListMainActivity.class, MapActivity.class, PMListMainActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            // getNextStartedActivity also removes the intent, so each pass sees only the start its
            // own click caused.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("7", started.getStringExtra("usersId"));
        }

        activity.findViewById(R.id.tab_second).performClick();
        // The tab's commit is asynchronous; running pending transactions here makes the new
        // fragment findable in the container.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SecondFragment);
        activity.findViewById(R.id.version).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http", view.getData().getScheme());
    }
}
