/*
 * Tests the white list screen against launcher apps registered with the shadow package manager.
 * The screen fills its list off the main thread, so loadedList polls the adapter and lets the main
 * looper run posted work between sleeps. The test checks that rows are sorted by label, that only
 * the preset entry shows a volume line and is dimmed while its volume is 0, and that clicking a
 * row opens a dialog with one item per volume level whose choice is stored in WhiteListController
 * and shown on the same row.
 */
package com.velnenor.mediavibration.debug.whitelist;

import static com.velnenor.mediavibration.Host.PLAYER;
import static com.velnenor.mediavibration.Host.STREAM;
import static com.velnenor.mediavibration.Host.app;
import static com.velnenor.mediavibration.Host.audio;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.mediavibration.Host;
import com.velnenor.mediavibration.R;
import com.velnenor.mediavibration.monitoring.controller.WhiteListController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 16: the white list screen. */
@RunWith(RobolectricTestRunner.class)
public class WhiteListActivityTest {

    @Before
    public void setUp() {
        Host.reset();
        // AppHelper keeps its own sInstance, which is not in Host.reset's list, so it is cleared
        // here as well.
        ReflectionHelpers.setStaticField(AppHelper.class, "sInstance", null);
    }

    /**
     * Registers the package as a resolver of the MAIN/LAUNCHER intent, with the label given as
     * nonLocalizedLabel and an activity named after the package.
     */
    private static void launcherApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    /** Waits for the list that the screen loads on its own thread. */
    private static ListAdapter loadedList(WhiteListActivity activity) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds; each idle runs whatever the
        // loading thread has posted to the main looper.
        for (int i = 0; i < 500 && activity.getListAdapter().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.getListAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsLauncherAppsByLabelAndSavesChosenVolume() throws Exception {
        launcherApp("com.example.zebra", "Zebra");
        launcherApp(PLAYER, "Player");
        launcherApp("com.example.alpha", "Alpha");
        // setup drives the activity to resumed, which is when the loading begins.
        WhiteListActivity activity = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        ListAdapter list = loadedList(activity);
        ListView parent = activity.getListView();

        // This app's own debug screen is a launcher app too.
        assertEquals("Alpha", text(list.getView(0, null, parent), R.id.app_name));
        // A package that is not a preset gets an empty volume line.
        assertEquals("", text(list.getView(0, null, parent), R.id.app_volume));
        // Sorted by label the four launcher apps are Alpha, Media vibration debug, Player and
        // Zebra, at rows 0 to 3, so Player is row 2.
        assertEquals("Media vibration debug", text(list.getView(1, null, parent), R.id.app_name));
        assertEquals("Zebra", text(list.getView(3, null, parent), R.id.app_name));
        View player = list.getView(2, null, parent);
        assertEquals("Player", text(player, R.id.app_name));
        // The preset starts at volume 0 with a show count of 0, and its row is dimmed to 0.3 alpha
        // while the volume is 0.
        assertEquals("volume = 0 showCount = 0 isPreset = true", text(player, R.id.app_volume));
        assertEquals(0.3f, player.getAlpha(), 0.0f);

        player.findViewById(R.id.app_item).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // One item for each volume from 0 to the stream's maximum, hence maximum + 1 items, so
        // item 3 stands for volume 3.
        assertEquals(audio().getStreamMaxVolume(STREAM) + 1, dialog.getItems().length);
        dialog.clickOnItem(3);

        // The choice is stored in WhiteListController, and the same row view is refreshed in
        // place: the text shows 3 and the dimming is gone.
        assertEquals(3, WhiteListController.getInstance(app()).getVolume(PLAYER));
        assertEquals("volume = 3 showCount = 0 isPreset = true", text(player, R.id.app_volume));
        assertEquals(1.0f, player.getAlpha(), 0.0f);
    }
}
