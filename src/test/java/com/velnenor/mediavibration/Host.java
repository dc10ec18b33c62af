package com.velnenor.mediavibration;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.IPlayer;
import android.media.PlayerBase;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.velnenor.mediavibration.monitoring.MediaVibrationManager;
import com.velnenor.mediavibration.monitoring.SystemService;
import com.velnenor.mediavibration.monitoring.controller.NotificationController;
import com.velnenor.mediavibration.monitoring.controller.ViewController;
import com.velnenor.mediavibration.monitoring.controller.VolumeController;
import com.velnenor.mediavibration.monitoring.controller.WhiteListController;
import com.velnenor.mediavibration.preferences.SettingPreferences;
import com.velnenor.mediavibration.ui.UIController;
import com.velnenor.mediavibration.ui.ViewService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Android host's part in the tests: what the system does around the app's own classes. */
public final class Host {

    /** A preset of the white_list array. */
    public static final String PLAYER = "com.google.android.youtube";
    public static final int STREAM = 11;

    /** How many recorded starts of each service the tests have run. */
    private static final Map<Class<?>, Integer> sStarted = new HashMap<>();

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the app's singletons, which outlive one test in Robolectric's sandbox. */
    public static void reset() {
        sStarted.clear();
        for (Class<?> type : new Class<?>[] {VolumeController.class, WhiteListController.class,
                NotificationController.class, ViewController.class, UIController.class,
                SettingPreferences.class}) {
            ReflectionHelpers.setStaticField(type, "sInstance", null);
        }
        ReflectionHelpers.setStaticField(ViewController.class, "sIsUIOpened", false);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the next recorded start of that service, creating it as the host would. */
    public static <T extends Service> ServiceController<T> start(Class<T> type) {
        int skip = sStarted.getOrDefault(type, 0);
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            if (type.getName().equals(intent.getComponent().getClassName()) && skip-- == 0) {
                sStarted.merge(type, 1, Integer::sum);
                return Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }

    /** SystemService started for the current user, as SystemReceiver starts it. */
    public static ServiceController<SystemService> boot() {
        return Robolectric.buildService(SystemService.class,
                new Intent(app(), SystemService.class)).create().startCommand(0, 1);
    }

    public static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    public static MediaVibrationManager manager(ServiceController<SystemService> service) {
        return field(service.get(), "mMediaVibrationManager");
    }

    public static void foreground(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    public static AudioManager audio() {
        return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    }

    /** Music active on the media-vibration audio path. */
    public static void musicActive(boolean active) {
        shadowOf(audio()).setIsMusicActive(active);
        audio().setParameters(VolumeController.MEDIA_VIBRATION_AUDIO_PATH + "=1;");
    }

    /** A started player of that type, as the audio service reports it, for a uid with that name. */
    public static AudioPlaybackConfiguration player(String uidName, int uid, int playerType) {
        shadowOf(app().getPackageManager()).setNameForUid(uid, uidName);
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).build();
        Object card = ReflectionHelpers.callConstructor(PlayerBase.PlayerIdCard.class,
                ClassParameter.from(int.class, playerType),
                ClassParameter.from(AudioAttributes.class, attributes),
                ClassParameter.from(IPlayer.class, null),
                ClassParameter.from(int.class, 0));
        AudioPlaybackConfiguration config = new AudioPlaybackConfiguration(
                (PlayerBase.PlayerIdCard) card, uid, uid, uid);
        ReflectionHelpers.setField(config, "mPlayerState",
                AudioPlaybackConfiguration.PLAYER_STATE_STARTED);
        return config;
    }

    /** A MediaPlayer of that package playing. */
    public static AudioPlaybackConfiguration player(String packageName) {
        return player(packageName, 10000 + Math.abs(packageName.hashCode() % 10000), 2);
    }

    /** Reports the playback configurations to the registered playback callbacks. */
    public static void playback(AudioPlaybackConfiguration... configs) {
        Collection<AudioManager.AudioPlaybackCallback> callbacks =
                field(shadowOf(audio()), "audioPlaybackCallbacks");
        for (AudioManager.AudioPlaybackCallback callback : new ArrayList<>(callbacks)) {
            callback.onPlaybackConfigChanged(new ArrayList<>(List.of(configs)));
        }
    }

    public static List<View> windowViews() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Boots and plays the preset PLAYER in front, with that volume stored for it. */
    public static ServiceController<SystemService> bootPlaying(int volume) {
        ServiceController<SystemService> service = boot();
        WhiteListController.getInstance(app()).setVolume(PLAYER, volume);
        musicActive(true);
        foreground(PLAYER);
        playback(player(PLAYER));
        return service;
    }

    /** Plays PLAYER at volume 0 and runs the overlay service that this opens. */
    public static ServiceController<SystemService> showOverlay() {
        ServiceController<SystemService> service = bootPlaying(0);
        idle(300);
        start(ViewService.class);
        idle(0);
        return service;
    }

    /** The app's notification as the notification manager holds it, or null. */
    public static Notification notification() {
        NotificationManager nm =
                (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(2);
    }

    /** The IDD events that reached the IDD stand-in. */
    public static List<String> idd() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Idd")) {
            events.add(item.msg);
        }
        return events;
    }
}
