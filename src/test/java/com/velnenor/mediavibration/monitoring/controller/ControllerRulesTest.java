/*
 * Robolectric tests that drive the volume, notification and overlay controllers, which come as
 * singletons from the app context. Host.idle(ms) advances time, so each assertion checks the state
 * of a show or hide request at a known delay. Every test starts from Host.reset(). Each test calls
 * create() on the notification or overlay controller before it sends any requests.
 */
package com.velnenor.mediavibration.monitoring.controller;

import static com.velnenor.mediavibration.Host.PLAYER;
import static com.velnenor.mediavibration.Host.app;
import static com.velnenor.mediavibration.Host.audio;
import static com.velnenor.mediavibration.Host.idle;
import static com.velnenor.mediavibration.Host.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velnenor.mediavibration.Host;
import com.velnenor.mediavibration.ui.ViewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VolumeController's music-active rule and the show/hide handlers' message rules. */
@RunWith(RobolectricTestRunner.class)
public class ControllerRulesTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void musicIsActiveOnlyOnAnOpenMediaVibrationPath() {
        VolumeController volume = VolumeController.getInstance(app());
        assertFalse(volume.isMusicActive());

        // AudioManager reporting music as active is not enough on its own. isMusicActive also
        // needs the media-vibration path parameter set to 1, and a value of 0 counts as closed.
        shadowOf(audio()).setIsMusicActive(true);
        assertFalse(volume.isMusicActive());
        audio().setParameters(VolumeController.MEDIA_VIBRATION_AUDIO_PATH + "=0;");
        assertFalse(volume.isMusicActive());
        audio().setParameters(VolumeController.MEDIA_VIBRATION_AUDIO_PATH + "=1;");
        assertTrue(volume.isMusicActive());
    }

    @Test
    public void notificationShowKeepsFirstTimingAndHideCancelsPendingShow() {
        NotificationController controller = NotificationController.getInstance(app());
        controller.create();
        // The second request comes 200 ms after the first. The notification must still be present
        // 300 ms after the first request, which matches the first request's timing being kept.
        controller.requestShow(PLAYER);
        idle(200);
        controller.requestShow(PLAYER);
        idle(100);
        assertNotNull(notification());

        // When the notification is already shown, a hide takes effect on idle(0), with no delay.
        controller.requestHide();
        idle(0);
        assertNull(notification());

        // A hide sent 100 ms after a show cancels that show, so nothing appears even after 500
        // more ms.
        controller.requestShow(PLAYER);
        idle(100);
        controller.requestHide();
        idle(500);
        assertNull(notification());
    }

    @Test
    public void overlayHideCancelsPendingShowAndOpenOverlayIgnoresShow() {
        ViewController controller = ViewController.getInstance(app());
        controller.create();
        // A hide sent straight after a show means no service has started after 500 ms.
        controller.requestShow(PLAYER);
        controller.requestHide();
        idle(500);
        assertTrue(shadowOf(app()).getAllStartedServices().isEmpty());

        // By 300 ms the overlay is open, so the second show is ignored. There is exactly one start
        // of ViewService, it carries the open action, and the white list records a single show.
        controller.requestShow(PLAYER);
        idle(300);
        controller.requestShow(PLAYER);
        idle(300);
        assertEquals(1, shadowOf(app()).getAllStartedServices().size());
        assertEquals(ViewService.ACTION_OVERLAY_VIEW_OPEN,
                shadowOf(app()).getNextStartedService().getAction());
        assertEquals(PLAYER, controller.getPackageNameShown());
        assertEquals(1, WhiteListController.getInstance(app()).getTotalShowCounts());
    }
}
