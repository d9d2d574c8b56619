/*
 * Tests the login screen: a correct login starts the home screen with the user's id and, with the
 * box checked, saves the password so the next login screen starts filled in; an unchecked box
 * stays unchecked next time; a wrong password shows the service's message in the result text and a
 * toast; empty fields are refused with field errors; back must be pressed twice to finish.
 */
package com.hikvision.sdk.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.sdk.demo.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TxloginActivityTest {

    @BeforeClass
    public static void startService() throws Exception {
        Service.start();
    }

    /**
     * Fills the form and taps the query button; the answer arrives later, so callers wait for it.
     */
    private static TxloginActivity login(String name, String password, boolean remember) {
        // setupActivity runs the lifecycle to resume, so any saved name and password are already
        // filled in before setText replaces them.
        TxloginActivity activity = Robolectric.setupActivity(TxloginActivity.class);
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cbIsRememberPass)).setChecked(remember);
        activity.findViewById(R.id.query_btn).performClick();
        return activity;
    }

    @Test
    public void rightUserOpensHomeAndIsRemembered() throws Exception {
        final TxloginActivity activity = login("zhangsan", "zs123456", true);
        // peek leaves the intent in place for getNextStartedActivity below.
        Service.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
        // The home screen receives the id from the login answer as usersId.
        assertEquals("7", home.getStringExtra("usersId"));
        // Preferences file remenberpass, mode 0 (private); the password is stored under upass.
        SharedPreferences prefs = activity.getSharedPreferences("remenberpass", 0);
        assertEquals("zs123456", prefs.getString("upass", null));

        // A second login screen in the same test reads the same preferences, so it starts filled
        // in.
        TxloginActivity next = Robolectric.setupActivity(TxloginActivity.class);
        assertEquals("zhangsan", ((EditText) next.findViewById(R.id.name)).getText().toString());
        assertEquals("zs123456", ((EditText) next.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.cbIsRememberPass)).isChecked());
    }

    @Test
    public void uncheckedBoxIsNotRemembered() throws Exception {
        final TxloginActivity activity = login("zhangsan", "zs123456", false);
        // Waiting for the home screen means the login has finished, including any preference
        // write, before a new screen reads them.
        Service.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        TxloginActivity next = Robolectric.setupActivity(TxloginActivity.class);
        assertFalse(((CheckBox) next.findViewById(R.id.cbIsRememberPass)).isChecked());
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() throws Exception {
        final TxloginActivity activity = login("zhangsan", "wrong", false);
        final TextView result = (TextView) activity.findViewById(R.id.result_text);
        // The result text is filled only when the answer arrives.
        Service.waitFor(() -> result.getText().length() > 0);
        // The service answers a code and a message split by a comma; the screen shows only the
        // message.
        assertEquals("密码错误", result.getText().toString());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login starts no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefused() {
        // No wait is needed: the field is refused on the click itself, before any request.
        TxloginActivity activity = login("", "zs123456", false);
        assertEquals("用户名不能为空！", ((EditText) activity.findViewById(R.id.name)).getError().toString());
        // Each login call builds a new screen, so no error is left over from the first check.
        activity = login("zhangsan", "", false);
        assertEquals("密码不能为空！", ((EditText) activity.findViewById(R.id.password)).getError().toString());
    }

    @Test
    public void backTwiceCloses() {
        TxloginActivity activity = Robolectric.setupActivity(TxloginActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A second press straight after finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
