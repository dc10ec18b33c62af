/*
 * Robolectric tests that feed AudioListener faked playback configurations through Host.playback
 * and Host.player. They check which package it picks for vibration, which packages count as
 * playing, and which volume-change broadcasts it reports. A fresh listener is built and registered
 * after Host.reset() in every test, and its callback appends each event string to mEvents.
 */
package com.velnenor.mediavibration.monitoring.listener;

import static com.velnenor.mediavibration.Host.PLAYER;
import static com.velnenor.mediavibration.Host.STREAM;
import static com.velnenor.mediavibration.Host.app;
import static com.velnenor.mediavibration.Host.foreground;
import static com.velnenor.mediavibration.Host.idle;
import static com.velnenor.mediavibration.Host.playback;
import static com.velnenor.mediavibration.Host.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.velnenor.mediavibration.Host;
import com.velnenor.mediavibration.monitoring.controller.VolumeController;
import com.velnenor.mediavibration.monitoring.controller.WhiteListController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** AudioListener's choice of the vibration package, its player bookkeeping and its volume events. */
@RunWith(RobolectricTestRunner.class)
public class AudioListenerTest {

    /**
     * Passed as the package in front, and in one test also used as a second player.
     */
    private static final String FRONT = "com.example.front";
    /**
     * A playing package that is not chosen for vibration when it plays alone.
     */
    private static final String SERVICE = "com.example.service";
    /**
     * When this package plays alone, the app in front is credited instead.
     */
    private static final String TTS = "com.google.android.tts";
    /**
     * When this package is given as the one in front, it is chosen even though another package is
     * playing.
     */
    private static final String TV = "jp.co.fsi.fs1seg";

    /**
     * Receives each event the listener reports, in order, so a test can compare the whole
     * sequence.
     */
    private final List<String> mEvents = new ArrayList<>();
    private AudioListener mListener;

    @Before
    public void setUp() {
        Host.reset();
        mListener = new AudioListener(app(), mEvents::add);
        mListener.register();
    }

    @Test
    public void playingLauncherAppBehindIsChosenAndLastChoiceIsKept() {
        playback(player(SERVICE));
        // When only SERVICE is playing, there is no choice and the result is null.
        assertNull(mListener.getVibrationPackage(true, FRONT));

        playback(player(SERVICE), player(PLAYER));
        assertEquals(PLAYER, mListener.getVibrationPackage(true, FRONT));
        // Called with false, the listener still returns PLAYER, the package chosen by the previous
        // call.
        assertEquals(PLAYER, mListener.getVibrationPackage(false, FRONT));
    }

    @Test
    public void ttsAloneGivesTheAppInFrontWhenItStarted() {
        // The reader is put in front before TTS starts playing, and the TTS playback is credited
        // to it rather than to FRONT.
        foreground("com.example.reader");
        playback(player(TTS));
        assertEquals("com.example.reader", mListener.getVibrationPackage(true, FRONT));
    }

    @Test
    public void forceSoundAppInFrontWinsWithoutPlaying() {
        playback(player(PLAYER));
        assertEquals(TV, mListener.getVibrationPackage(true, TV));
    }

    @Test
    public void openSlEsPlayersArePrunedBesideAMediaPlayer() {
        // The extra arguments make FRONT's player the kind the test name calls OpenSL ES. Beside
        // PLAYER's player it is dropped, but when alone it counts as playing.
        playback(player(PLAYER), player(FRONT, 10500, 11));
        assertTrue(mListener.isPackagePlaying(PLAYER));
        assertFalse(mListener.isPackagePlaying(FRONT));

        playback(player(FRONT, 10500, 11));
        assertTrue(mListener.isPackagePlaying(FRONT));
    }

    @Test
    public void sharedUidRecordsItsProcessPackagesAndSystemUidOnlyServiceMenu() {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // The players below carry shared-uid names plus a uid. Each is mapped to the packages of
        // the running process that has the same uid.
        processes.add(new ActivityManager.RunningAppProcessInfo("suite", 10600,
                new String[] {"com.example.suite.music", "com.example.suite.video"}));
        processes.add(new ActivityManager.RunningAppProcessInfo("system", 1000,
                new String[] {"com.sonyericsson.android.servicemenu", "com.android.settings"}));
        shadowOf(am).setProcesses(processes);

        playback(player("com.example.suite:10600", 10600, 2), player("android.uid.system:1000", 1000, 1));

        assertTrue(mListener.isPackagePlaying("com.example.suite.music"));
        assertTrue(mListener.isPackagePlaying("com.example.suite.video"));
        // For the system uid, only the service-menu package counts as playing, not other packages
        // in the same process.
        assertTrue(mListener.isPackagePlaying("com.sonyericsson.android.servicemenu"));
        assertFalse(mListener.isPackagePlaying("com.android.settings"));
    }

    @Test
    public void onlyVolumeChangesTheAppDidNotCauseAreReported() {
        WhiteListController.getInstance(app()).setVolume(PLAYER, 3);
        // Setting the volume through VolumeController marks the next broadcast for STREAM as
        // caused by the app, so no event is reported.
        VolumeController.getInstance(app()).setStreamVolumeIfNeeded(PLAYER);
        Intent changed = new Intent(AudioManager.VOLUME_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_VOLUME_STREAM_TYPE, STREAM);
        app().sendBroadcast(changed);
        idle(0);
        assertTrue(mEvents.isEmpty());

        // Once SET_VOLUME_WAIT_TIME has passed, the same broadcast counts as an outside change and
        // is reported once.
        idle(VolumeController.SET_VOLUME_WAIT_TIME);
        app().sendBroadcast(changed);
        idle(0);
        assertEquals(List.of(AudioListener.EVENT_SET_STREAM_VOLUME), mEvents);
    }
}
