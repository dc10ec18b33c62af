/*
 * Follows a boot from the BOOT_COMPLETED broadcast to a running MediaVibrationManager. Host.start
 * runs each recorded service start in turn and creates the service as the host would, so the test
 * walks the chain SystemProcessService, SystemService, TipsDisableService, then reads the
 * manager's listener list by reflection and expects three listeners, each registered.
 */
package com.velnenor.mediavibration.monitoring;

import static com.velnenor.mediavibration.Host.app;
import static com.velnenor.mediavibration.Host.field;
import static com.velnenor.mediavibration.Host.idle;
import static com.velnenor.mediavibration.Host.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velnenor.mediavibration.Host;
import com.velnenor.mediavibration.monitoring.listener.EventListener;
import com.velnenor.mediavibration.tips.TipsDisableService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void bootCompletedCreatesManagerWithItsListeners() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the broadcast delivery posted to the main looper, which records the service starts
        // read below.
        idle(0);

        start(SystemProcessService.class);
        // SystemReceiver forwarded the broadcast to SystemService, and SystemProcessService bound it.
        List<Intent> started = shadowOf(app()).getAllStartedServices();
        // Index 0 is the SystemProcessService start run above; index 1 is the broadcast passed to
        // SystemService and index 2 the start that binding adds.
        assertEquals(Intent.ACTION_BOOT_COMPLETED, started.get(1).getAction());
        assertEquals(SystemService.class.getName(), started.get(2).getComponent().getClassName());
        ServiceController<SystemService> service = start(SystemService.class);

        // SystemService.onCreate started TipsDisableService.
        start(TipsDisableService.class);
        MediaVibrationManager manager = Host.manager(service);
        List<EventListener> listeners = field(manager, "mListeners");
        // mListeners is read by reflection, so renaming that field breaks this test.
        assertEquals(3, listeners.size());
        for (EventListener listener : listeners) {
            assertTrue(listener.isRegistered());
        }
    }
}
