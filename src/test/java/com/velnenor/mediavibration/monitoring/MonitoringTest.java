/*
 * Exercises the monitoring that SystemService sets up, with Host's helpers playing the system's
 * part: setting changes, user switches, foreground and playback changes, volume broadcasts,
 * notification delivery and the overlay window. Most tests boot SystemService, store a volume for
 * a package through WhiteListController, and then assert on the volume of STREAM, the saved
 * package name, the app's notification, the overlay view, or the last lines logged under the "Idd"
 * tag. Time passes only through the main looper, so delays such as the 300 ms before the
 * notification appears are reached with idle.
 */
package com.velnenor.mediavibration.monitoring;

import static com.velnenor.mediavibration.Host.PLAYER;
import static com.velnenor.mediavibration.Host.STREAM;
import static com.velnenor.mediavibration.Host.app;
import static com.velnenor.mediavibration.Host.audio;
import static com.velnenor.mediavibration.Host.boot;
import static com.velnenor.mediavibration.Host.bootPlaying;
import static com.velnenor.mediavibration.Host.field;
import static com.velnenor.mediavibration.Host.foreground;
import static com.velnenor.mediavibration.Host.idd;
import static com.velnenor.mediavibration.Host.idle;
import static com.velnenor.mediavibration.Host.musicActive;
import static com.velnenor.mediavibration.Host.notification;
import static com.velnenor.mediavibration.Host.playback;
import static com.velnenor.mediavibration.Host.player;
import static com.velnenor.mediavibration.Host.showOverlay;
import static com.velnenor.mediavibration.Host.start;
import static com.velnenor.mediavibration.Host.windowViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.IProcessObserver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.IDockedStackListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnenor.mediavibration.Host;
import com.velnenor.mediavibration.R;
import com.velnenor.mediavibration.monitoring.controller.MediaVibrationNotification;
import com.velnenor.mediavibration.monitoring.controller.VolumeController;
import com.velnenor.mediavibration.monitoring.controller.WhiteListController;
import com.velnenor.mediavibration.monitoring.listener.EventListener;
import com.velnenor.mediavibration.monitoring.listener.MultiWindowListener;
import com.velnenor.mediavibration.preferences.SettingPreferences;
import com.velnenor.mediavibration.tips.TipsActivity;
import com.velnenor.mediavibration.ui.ViewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Jobs 2 to 12: the monitoring that SystemService starts. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    /**
     * A second package, given its own volume only in the tests that store one.
     */
    private static final String OTHER = "com.example.radio";

    @Before
    public void setUp() {
        Host.reset();
    }

    private static WhiteListController whiteList() {
        return WhiteListController.getInstance(app());
    }

    private static void setting(int value) {
        // After the write, observers of this setting's URI are told of the change and the main
        // looper is run, so the service has reacted before the helper returns.
        Settings.System.putInt(app().getContentResolver(), SystemService.MEDIA_VIBRATION_SETTINGS,
                value);
        app().getContentResolver().notifyChange(
                Settings.System.getUriFor(SystemService.MEDIA_VIBRATION_SETTINGS), null);
        idle(0);
    }

    private static String savedPackage() {
        // Read for user 0, the one user these tests run as.
        return Settings.System.getStringForUser(app().getContentResolver(),
                VolumeController.MEDIA_VIBRATION_PACKAGE_NAME, 0);
    }

    private static EventListener audioListener(ServiceController<SystemService> service) {
        // mAudioListener is read by reflection, so the field name must match.
        return field(Host.manager(service), "mAudioListener");
    }

    @Test
    public void settingOffDestroysAndOnRecreatesManager() {
        ServiceController<SystemService> service = boot();
        whiteList().setVolume(PLAYER, 3);
        foreground(PLAYER);
        musicActive(true);

        // With the setting off the audio listener is unregistered, so the playback report changes
        // nothing and the stream stays at 0 although PLAYER has 3 stored.
        setting(SystemService.MEDIA_VIBRATION_OFF);
        playback(player(PLAYER));
        assertFalse(audioListener(service).isRegistered());
        assertEquals(0, audio().getStreamVolume(STREAM));

        // Turning the setting on again registers a new listener and applies PLAYER's stored 3
        // without any new playback report.
        setting(SystemService.MEDIA_VIBRATION_ON);
        assertTrue(audioListener(service).isRegistered());
        assertEquals(3, audio().getStreamVolume(STREAM));
    }

    @Test
    public void stopActionStopsServiceAndDestroysManager() {
        ServiceController<SystemService> service = boot();
        EventListener listener = audioListener(service);

        // startId 2 follows boot's start id 1. stopSelf is only recorded, so destroy is called
        // here to run onDestroy, which the checks below depend on.
        service.withIntent(new Intent(SystemService.ACTION_SYSTEM_STOP)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        assertFalse(listener.isRegistered());
        // onDestroy must also remove the content observer on the setting's URI.
        assertTrue(shadowOf(app().getContentResolver()).getContentObservers(
                Settings.System.getUriFor(SystemService.MEDIA_VIBRATION_SETTINGS)).isEmpty());
    }

    @Test
    public void userSwitchHandsServiceToOtherUserAndBack() {
        ServiceController<SystemService> service = boot();
        // Started directly, then the started list is cleared, so index 0 below is the first start
        // caused by the user switch.
        Robolectric.buildService(SystemProcessService.class).create().startCommand(0, 1);
        shadowOf(app()).clearStartedServices();

        // Switching to user 10 unregisters this user's monitoring; switching back to user 0
        // registers it again.
        app().sendBroadcast(new Intent(SystemService.ACTION_USER_SWITCHED)
                .putExtra(SystemService.EXTRA_USER_HANDLE, 10));
        idle(0);
        assertFalse(audioListener(service).isRegistered());
        List<Intent> started = shadowOf(app()).getAllStartedServices();
        // SystemService starts itself as user 10; SystemProcessService binds again.
        assertEquals(SystemService.ACTION_USER_SWITCHED, started.get(0).getAction());
        assertEquals(SystemService.class.getName(), started.get(1).getComponent().getClassName());

        app().sendBroadcast(new Intent(SystemService.ACTION_USER_SWITCHED)
                .putExtra(SystemService.EXTRA_USER_HANDLE, 0));
        idle(0);
        assertTrue(audioListener(service).isRegistered());
    }

    @Test
    public void volumeFollowsThePlayingApp() {
        // bootPlaying(3) stores 3 for PLAYER, marks music active, puts PLAYER in front and reports
        // it playing.
        bootPlaying(3);
        assertEquals(3, audio().getStreamVolume(STREAM));
        assertEquals(PLAYER, savedPackage());

        foreground(OTHER);
        playback(player(OTHER));
        // OTHER has no volume stored in this test, so the stream drops to 0, and OTHER becomes the
        // saved package.
        assertEquals(0, audio().getStreamVolume(STREAM));
        assertEquals(OTHER, savedPackage());
    }

    @Test
    public void userVolumeChangeIsLearnedForThePackage() {
        bootPlaying(3);
        // Lets SET_VOLUME_WAIT_TIME pass after the app's own volume set before the change below.
        idle(VolumeController.SET_VOLUME_WAIT_TIME);

        // The volume is changed first and then announced, with the stream type extra naming
        // STREAM, as the host would do it.
        audio().setStreamVolume(STREAM, 5, 0);
        app().sendBroadcast(new Intent(AudioManager.VOLUME_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_VOLUME_STREAM_TYPE, STREAM));
        idle(0);

        assertEquals(5, whiteList().getVolume(PLAYER));
        // The stored white list entry for PLAYER now carries 5 in place of 3.
        assertTrue(SettingPreferences.getInstance(app()).getWhiteList()
                .contains(PLAYER + ":true:5:0"));
        // The last Idd line records the volume before and after: 3 and 5.
        String change = idd().get(idd().size() - 1);
        assertTrue(change, change.contains("\"action\":\"change\",\"before\":3,\"after\":5"));
    }

    @Test
    public void foregroundChangeAndItsPollingFollowTheFrontApp() throws Exception {
        ServiceController<SystemService> service = boot();
        whiteList().setVolume(PLAYER, 3);
        whiteList().setVolume(OTHER, 1);
        musicActive(true);
        foreground(PLAYER);
        // Both packages are reported playing, so the front app decides which stored volume
        // applies.
        playback(player(PLAYER), player(OTHER));
        assertEquals(3, audio().getStreamVolume(STREAM));

        // The process observer that the activity listener registered is reached by two reflective
        // reads.
        IProcessObserver observer = field(field(Host.manager(service), "mActivityListener"),
                "mProcessObserver");
        foreground(OTHER);
        // Called directly, as the system would call it after foreground(OTHER) changed the front
        // task; the stream follows to OTHER's stored 1.
        observer.onForegroundActivitiesChanged(1, 10001, true);
        assertEquals(1, audio().getStreamVolume(STREAM));

        // No callback this time: the check only passes if the stream follows PLAYER back to 3
        // within the 1000 ms of polling that idle runs.
        foreground(PLAYER);
        idle(1000);
        assertEquals(3, audio().getStreamVolume(STREAM));
    }

    @Test
    public void notificationShowsAfterDelayWhileVibratingAppPlays() {
        bootPlaying(3);

        // 299 ms and then 1 ms bracket the 300 ms delay exactly.
        idle(299);
        assertNull(notification());
        idle(1);
        Notification shown = notification();
        assertEquals(MediaVibrationNotification.CHANNEL_ID_MEDIA_VIBRATION, shown.getChannelId());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // An empty report means nothing is playing, and the notification is removed.
        playback();
        idle(0);
        assertNull(notification());
    }

    @Test
    public void tipsActionLaunchesAssistOrShowsToast() throws Exception {
        bootPlaying(3);
        idle(300);
        PendingIntent tap = notification().contentIntent;
        // Only this app can send or receive the tips broadcast, and nobody can alter it.
        Intent tips = shadowOf(tap).getSavedIntent();
        assertTrue(shadowOf(tap).isImmutable());
        assertEquals(app().getPackageName(), tips.getPackage());
        for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(tips.getAction())) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags);
            }
        }
        // The first send marks tips as pushed and starts the assist launch action.
        tap.send();
        idle(0);
        assertTrue(SettingPreferences.getInstance(app()).isTipsPushed());
        Intent launched = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.velnenor.assist.action.LAUNCH_ASSIST", launched.getAction());

        // With TipsActivity disabled, the second send shows the error toast instead of launching.
        app().getPackageManager().setComponentEnabledSetting(
                new ComponentName(app(), TipsActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        tap.send();
        idle(0);
        assertEquals(app().getString(R.string.debug_tips_notification_error_txt),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayFadesInAndOutAfterShowingTime() {
        // showOverlay plays PLAYER at volume 0 and runs the recorded ViewService start, which adds
        // the overlay view to the window.
        showOverlay();
        View view = windowViews().get(0);
        // 200 ms is long enough for the fade-in to end at full alpha.
        idle(200);
        assertEquals(1.0f, view.getAlpha(), 0.0f);
        assertEquals(View.VISIBLE, view.getVisibility());

        // showing_view_time plus 200 ms for the fade-out hides the view, and the last Idd line
        // records no action with a show count of 1.
        idle(app().getResources().getInteger(R.integer.showing_view_time) + 200);
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(idd().get(idd().size() - 1).contains("\"action\":\"none\",\"show_count\":1"));
    }

    @Test
    public void tryRaisesPresetsAndOpensTips() {
        showOverlay();
        View view = windowViews().get(0);

        view.findViewById(R.id.media_vibration_try_text).performClick();
        idle(0);

        assertEquals(View.GONE, view.getVisibility());
        assertEquals(2, audio().getStreamVolume(STREAM));
        // Try sets the stream to 2 and also stores 2 for another preset package, not only for
        // PLAYER.
        assertEquals(2, whiteList().getVolume("com.spotify.music"));
        assertTrue(idd().get(idd().size() - 1).contains("\"action\":\"try\""));
        assertTrue(SettingPreferences.getInstance(app()).isTipsPushed());
        assertEquals("com.velnenor.assist.action.LAUNCH_ASSIST",
                shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void thirdCloseMarksTipsPushed() {
        SettingPreferences preferences = SettingPreferences.getInstance(app());
        // Starting from two closes makes this close the third, which is when tips are expected to
        // be marked pushed.
        preferences.setClosePushedCount(2);
        showOverlay();
        View view = windowViews().get(0);
        assertFalse(preferences.isTipsPushed());

        TextView word = view.findViewById(R.id.media_vibration_close_text);
        assertEquals("Close", word.getText().toString());
        // The touch is sent to the root view at the centre of the Close word, worked out from its
        // window position, so the view's own touch handling decides what was hit.
        int[] at = new int[2];
        word.getLocationInWindow(at);
        float x = at[0] + word.getWidth() / 2f;
        float y = at[1] + word.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);

        assertEquals(View.GONE, view.getVisibility());
        assertTrue(idd().get(idd().size() - 1).contains("\"action\":\"close\""));
        assertEquals(3, preferences.getClosePushedCount());
        assertTrue(preferences.isTipsPushed());
    }

    @Test
    public void touchOutsideClosesOverlay() {
        showOverlay();
        View view = windowViews().get(0);

        // ACTION_OUTSIDE reports a touch beyond the window; closing this way is logged with no
        // action.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));

        assertEquals(View.GONE, view.getVisibility());
        assertTrue(idd().get(idd().size() - 1).contains("\"action\":\"none\""));
    }

    @Test
    public void orientationChangeRelayoutsOverlay() {
        showOverlay();
        // onConfigurationChanged is called on a ViewService built here, then the layout of the
        // first view in the window is checked.
        ServiceController<ViewService> service = Robolectric.buildService(ViewService.class).create();
        View view = windowViews().get(0);
        int width = ((WindowManager.LayoutParams) view.getLayoutParams()).width;

        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = app().getResources().getConfiguration();
        service.get().onConfigurationChanged(landscape);

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        int displayWidth = app().getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, params.width);
        // The width is kept and x centres the view: with a display 1000 wide and a view 600 wide,
        // x = (1000 - 600) / 2 = 200.
        assertEquals((displayWidth - width) / 2, params.x);
    }

    @Test
    public void multiWindowHidesOverlay() throws Exception {
        ServiceController<SystemService> service = showOverlay();
        MultiWindowListener listener = field(Host.manager(service), "mMultiWindowListener");
        // DockedStackListener is a private inner class, built by reflection with its outer
        // MultiWindowListener as the constructor argument so its callback reaches that listener.
        IDockedStackListener docked = (IDockedStackListener) ReflectionHelpers.callConstructor(
                Class.forName(MultiWindowListener.class.getName() + "$DockedStackListener"),
                ReflectionHelpers.ClassParameter.from(MultiWindowListener.class, listener));

        docked.onDockedStackExistsChanged(true);
        idle(0);
        assertTrue(listener.isMultiWindowMode());
        // Runs the second recorded ViewService start, since showOverlay used the first; with
        // multi-window on, the window holds no overlay view after it.
        start(ViewService.class);
        assertTrue(windowViews().isEmpty());
    }

    @Test
    @Config(instrumentedPackages = "com.velnenor.mediavibration.monitoring")
    public void iddKeepIsSentOncePerPackageAndAgainAfterSixHours() {
        bootPlaying(0);
        playback(player(PLAYER));
        // A second report of the same package adds no keep event while less than six hours have
        // passed.
        assertEquals(1, idd().size());
        assertTrue(idd().get(0).contains("\"action\":\"keep\""));

        // Six hours is 21,600,000 ms; one more passes the limit, so the next report sends keep
        // again.
        idle(6 * 60 * 60 * 1000 + 1);
        playback(player(PLAYER));
        assertEquals(2, idd().size());
    }

    @Test
    public void advertisementEventIsSentOnlyWhenShowCountGrew() {
        showOverlay();
        View view = windowViews().get(0);
        // Fade-in, showing time and fade-out have all passed, so the overlay has already closed
        // and sent counts every event up to now.
        idle(200 + app().getResources().getInteger(R.integer.showing_view_time) + 200);
        int sent = idd().size();

        view.findViewById(R.id.media_vibration_close).performClick();
        // Closing again after that adds no event, because the show count did not grow.
        assertEquals(sent, idd().size());
    }
}
