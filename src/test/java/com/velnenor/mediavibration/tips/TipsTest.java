/*
 * Starts TipsActivity with the assist launch action and a category extra, and checks that it stays
 * open and shows the tips text only for the media-vibration category. Also runs TipsDisableService
 * with the assist package added and then removed, checking the activity's enabled state and
 * counting matches through queryIntentActivities for the same action.
 */
package com.velnenor.mediavibration.tips;

import static com.velnenor.mediavibration.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.velnenor.assist.api.AssistActivityContract;
import com.velnenor.mediavibration.Host;
import com.velnenor.mediavibration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 13 and 14: the tips screen and the service that gives way to the assist app. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    /**
     * Action put on each test Intent. The tips activity resolves it only while its component is
     * enabled.
     */
    private static final String LAUNCH_ASSIST = "com.velnenor.assist.action.LAUNCH_ASSIST";
    /**
     * Extra key that carries the context category name.
     */
    private static final String EXTRA_CATEGORY = "com.velnenor.assist.extra.CONTEXT_CATEGORY";

    @Before
    public void setUp() {
        Host.reset();
    }

    private static TipsActivity open(String category) {
        Intent intent = new Intent(LAUNCH_ASSIST).putExtra(EXTRA_CATEGORY, category);
        // setup() runs create, start and resume, so isFinishing shows the decision the activity
        // made while starting.
        return Robolectric.buildActivity(TipsActivity.class, intent).setup().get();
    }

    @Test
    public void tipsShowOnlyForTheMediaVibrationCategory() {
        TipsActivity tips =
                open(AssistActivityContract.ContextCategory.CATEGORY_MEDIA_VIBRATION.name);
        assertFalse(tips.isFinishing());
        TextView text = (TextView) shadowOf(tips).getContentView();
        assertEquals(tips.getString(R.string.media_vibration_tips_text), text.getText().toString());

        assertTrue(open("another").isFinishing());
        // A missing category is handled like a wrong one, and the activity finishes.
        assertTrue(open(null).isFinishing());
    }

    private static int runTipsDisableService() {
        TipsDisableService service =
                Robolectric.buildService(TipsDisableService.class).create().startCommand(0, 1).get();
        // The service works on its own looper, taken from the private field mServiceLooper. That
        // looper must be idled before the component state changes. The return value counts
        // activities that still resolve the launch action.
        Looper looper = Host.field(service, "mServiceLooper");
        shadowOf(looper).idle();
        return app().getPackageManager().queryIntentActivities(new Intent(LAUNCH_ASSIST), 0).size();
    }

    @Test
    public void tipsActivityIsDisabledWhileAssistAppIsInstalled() {
        PackageManager pm = app().getPackageManager();
        ComponentName tips = new ComponentName(app(), TipsActivity.class);
        // With the assist package installed, the tips activity is disabled and no longer resolves.
        shadowOf(pm).addPackage("com.velnenor.assist");
        assertEquals(0, runTipsDisableService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(tips));

        // After the assist package is removed, running the service again re-enables the component.
        shadowOf(pm).removePackage("com.velnenor.assist");
        assertEquals(1, runTipsDisableService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(tips));
    }
}
