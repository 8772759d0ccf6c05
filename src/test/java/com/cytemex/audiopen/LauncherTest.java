/*
 * Launches the app the way a launcher would, and provides start, the shared way the other tests
 * build activities. Each start first moves the host clock forward by one hour more than the start
 * before, then builds and sets up the activity. This keeps elapsed time rising between starts
 * within a test, as it does on a device.
 */
package com.cytemex.audiopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Starts the app in its host: MyApp from the manifest, then the package's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Static, so the count keeps rising across tests in one JVM.
     */
    private static int starts;

    /** Launches the MAIN/LAUNCHER activity that the manifest names, as a launcher would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch() throws ClassNotFoundException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The component's class name is loaded by reflection and cast to T without a check.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).get();
    }

    /**
     * Starts an activity with the intent that the app sent for it. The host's clock restarts at
     * each test while a device's never goes back, so it is first moved past every earlier test.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
        // The n-th start moves the clock n hours, so after starts 1, 2 and 3 in one test the clock
        // is 6 hours on.
        ShadowSystemClock.advanceBy(Duration.ofHours(++starts));
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // on screen.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    @Test
    public void startsTheMainScreen() throws Exception {
        // Checks that the application class named in the manifest is the one Robolectric created.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        MainActivity main = launch();
        assertEquals("准备录音", ((TextView) main.findViewById(R.id.status_tv)).getText().toString());
    }
}
