/*
 * Finds the launcher activity through the package manager rather than a fixed class, drives it
 * through its lifecycle until it is visible, then prints its view tree depth-first as indented
 * lines.
 */
package com.hikvision.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app (README: mvn -q test -Dtest=AppStart): the web service stand-in on a free port, then the
 * manifest's launcher activity under Robolectric, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Runs before the activity is built, so the service's address is already in the system
        // properties when the screen starts.
        Service.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and this line then throws a NullPointerException.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create through resume and attaches the window, so the layout's views exist
        // before printing.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        System.out.println("== " + launcher.getSimpleName());
        print(activity.findViewById(android.R.id.content), "");
    }

    /**
     * One line per view: class name, resource entry name when it has an id, and for a TextView or
     * subclass such as Button or EditText its text and any hint; each child level is indented two
     * more spaces.
     */
    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // An id set in code with no resource behind it makes getResourceEntryName throw
        // Resources.NotFoundException.
        if (view.getId() != View.NO_ID) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(" \"").append(text.getText()).append('"');
            if (text.getHint() != null) {
                line.append(" hint \"").append(text.getHint()).append('"');
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
