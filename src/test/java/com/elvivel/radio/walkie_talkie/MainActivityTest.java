/*
 * Checks the start screen, MainActivity, as the launcher opens it: its labels, Go without Wi-Fi,
 * and the Wi-Fi button. touch and press are shared with the talk screen's tests, and launch with
 * the screenshot run.
 */
package com.elvivel.radio.walkie_talkie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * The event has down and event time 0 at point (0, 0) and goes straight to the view, so the
     * view's own handler sees it; it is recycled once dispatch returns.
     */
    static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down then up with nothing between, which the view takes as one quick press.
     */
    static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    // Opens the app as a phone's launcher does: the package manager's launch intent, set up.
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails at once if the launcher's entry point is not MainActivity, before any screen is
        // built.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    @Before
    public void open() {
        controller = launch();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void launcherOpensStartScreenWithGoAndWiFi() {
        assertEquals("Go", ((TextView) activity.findViewById(R.id.txtGo)).getText().toString());
        assertEquals("Wi-Fi", ((TextView) activity.findViewById(R.id.txtWiFiDirect)).getText().toString());
    }

    @Test
    public void goWithoutWlanShowsToastAndStays() {
        press(activity.findViewById(R.id.txtGo));
        // The toast text is matched exactly, leading space included, and no activity may be
        // started.
        assertEquals(" WiFi not connect :C", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wiFiOpensWiFiSettings() {
        press(activity.findViewById(R.id.txtWiFiDirect));
        // The Wi-Fi button only starts the system Wi-Fi settings; nothing else is checked.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
