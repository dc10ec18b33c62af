/*
 * Drives the debug screen through Robolectric: each test clears the app's singletons, builds a
 * resumed DebugActivity, and reaches each row's switch through that row's switch_view child. The
 * first test flips the service switch and reads back the start and stop intents the activity
 * issues, flips the settings switch and reads the system setting, then opens a second activity to
 * check that both switches come up checked from what was stored. The second test checks that a
 * click on a whole row toggles its switch and writes the setting, and that the text rows start the
 * white list screen and this app's details screen.
 */
package com.velnenor.mediavibration.debug;

import static com.velnenor.mediavibration.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;

import com.velnenor.mediavibration.Host;
import com.velnenor.mediavibration.R;
import com.velnenor.mediavibration.debug.whitelist.WhiteListActivity;
import com.velnenor.mediavibration.monitoring.SystemService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Before
    public void setUp() {
        // Host.reset nulls the static sInstance of each controller and of the preferences, so
        // nothing built by an earlier test carries over.
        Host.reset();
    }

    private static DebugActivity open() {
        // setup runs create, start, postCreate, resume and visible, so the rows and their
        // listeners exist when the activity is returned.
        return Robolectric.buildActivity(DebugActivity.class).setup().get();
    }

    private static Switch switchOf(DebugActivity activity, int row) {
        // Every row holds a switch with the same id switch_view, so the row id alone decides which
        // switch is found.
        return (Switch) activity.findViewById(row).findViewById(R.id.switch_view);
    }

    private static int setting() {
        // The default -1 marks a setting that was never written, so it cannot be mistaken for 0 or
        // 1.
        return Settings.System.getInt(app().getContentResolver(),
                SystemService.MEDIA_VIBRATION_SETTINGS, -1);
    }

    @Test
    public void switchesStartStopServiceAndWriteSettingAndAreRestored() {
        // Writing 0 first makes the settings switch start unchecked.
        Settings.System.putInt(app().getContentResolver(), SystemService.MEDIA_VIBRATION_SETTINGS, 0);
        DebugActivity activity = open();
        Switch service = switchOf(activity, R.id.system_service);
        Switch settings = switchOf(activity, R.id.settings);
        assertFalse(service.isChecked());
        assertFalse(settings.isChecked());

        service.setChecked(true);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(SystemService.ACTION_SYSTEM_START, start.getAction());
        assertEquals(SystemService.class.getName(), start.getComponent().getClassName());
        service.setChecked(false);
        assertEquals(SystemService.ACTION_SYSTEM_STOP,
                shadowOf(activity).getNextStartedService().getAction());
        // Left on, so the reopened screen below must show it checked.
        service.setChecked(true);

        settings.setChecked(true);
        assertEquals(1, setting());

        // A new activity builds new views, so checked switches here come from the stored state and
        // not from the views above.
        DebugActivity reopened = open();
        assertTrue(switchOf(reopened, R.id.system_service).isChecked());
        assertTrue(switchOf(reopened, R.id.settings).isChecked());
    }

    @Test
    public void rowsFlipTheirSwitchOrOpenTheirScreens() {
        DebugActivity activity = open();
        // With nothing written, the settings switch is expected checked, and a click on its row
        // turns it off and writes 0.
        assertTrue(switchOf(activity, R.id.settings).isChecked());
        activity.findViewById(R.id.settings).performClick();
        assertFalse(switchOf(activity, R.id.settings).isChecked());
        assertEquals(0, setting());

        // The click goes to the row's text_field child, not to the row itself.
        activity.findViewById(R.id.white_list).findViewById(R.id.text_field).performClick();
        assertEquals(WhiteListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.clear_data).findViewById(R.id.text_field).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details screen is opened for this app's own package through a package: URI.
        assertEquals("package:com.velnenor.mediavibration", details.getDataString());
    }
}
