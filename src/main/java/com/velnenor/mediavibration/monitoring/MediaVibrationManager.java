/*
 * Keeps one media-vibration state in step with system events. create() builds the UI controller,
 * takes four singleton controllers and registers three listeners that all report through one
 * callback; destroy() tears both down, so checkEvent and destroy() need create() to have run
 * first. Each listener event, and each switch of the setting to enabled, goes to checkEvent.
 * checkEvent refreshes one shared Status snapshot and then passes it to the volume, whitelist,
 * usage-event, notification and view handlers according to the event name. Keep-type usage events
 * are rate-limited with the last sent package and time.
 */
package com.velnenor.mediavibration.monitoring;

import android.content.Context;

import com.velnenor.mediavibration.idd.IddSender;
import com.velnenor.mediavibration.idd.VibrationLevelEvent;
import com.velnenor.mediavibration.monitoring.controller.NotificationController;
import com.velnenor.mediavibration.monitoring.controller.ViewController;
import com.velnenor.mediavibration.monitoring.controller.VolumeController;
import com.velnenor.mediavibration.monitoring.controller.WhiteListController;
import com.velnenor.mediavibration.monitoring.listener.ActivityListener;
import com.velnenor.mediavibration.monitoring.listener.AudioListener;
import com.velnenor.mediavibration.monitoring.listener.EventListener;
import com.velnenor.mediavibration.monitoring.listener.MultiWindowListener;
import com.velnenor.mediavibration.ui.UIController;
import com.velnenor.mediavibration.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaVibrationManager class.
 * <p>
 *     MediaVibrationManager controls UI elements.
 * </p>
 */
public class MediaVibrationManager {
    private static final String TAG = MediaVibrationManager.class.getSimpleName();
    private static final String EVENT_SETTING_CHANGED = "setting_changed";
    /**
     * 1000 * 60 * 60 * 6 = 21,600,000 ms, six hours, which fits in int arithmetic. A keep event
     * for the same package is not sent again until more than this much time has passed.
     */
    private static final long IDD_SENT_DURATION_THRESHOLD = 1000 * 60 * 60 * 6;

    private Context mContext;
    private ViewController mViewController;
    private NotificationController mNotificationController;
    private VolumeController mVolumeController;
    private WhiteListController mWhiteListController;
    private AudioListener mAudioListener;
    private ActivityListener mActivityListener;
    private MultiWindowListener mMultiWindowListener;
    private List<EventListener> mListeners;
    /**
     * One instance is reused for every event; checkEvent overwrites all four fields before any
     * handler reads them, so handlers in one call share a consistent snapshot.
     */
    private Status mStatus = new Status();
    /**
     * Starts at 0, so the first keep event always passes the six-hour test; mLastSentPackage also
     * starts null, which makes the package test pass too.
     */
    private long mLastSentTime;
    private String mLastSentPackage;
    /**
     * Package for which controlVolume last applied a volume decision. It is cleared on create()
     * and destroy() so the first qualifying event after a restart applies volume again, even for
     * the same package.
     */
    private String mVolumeChangedPackageName;

    /**
     * Construct MediaVibrationManager.
     *
     * @param context
     */
    public MediaVibrationManager(final Context context) {
        LogUtil.d("MediaVibration", TAG + ".MediaVibrationManager");
        mContext = context;
        mListeners = new ArrayList<EventListener>();
    }

    public void create() {
        LogUtil.i("MediaVibration", TAG + ".create  mVolumeChangedPackageName = " + mVolumeChangedPackageName);
        mVolumeChangedPackageName = null;
        // The UI controller is created before the other controllers and before listeners can
        // deliver any event.
        UIController.getInstance(mContext).create();
        createController(mContext);
        registerListener(mContext);
    }

    public void destroy() {
        LogUtil.i("MediaVibration", TAG + ".destroy");
        destroyController();
        unregisterListener();
        mVolumeChangedPackageName = null;
    }

    private void createController(final Context context) {
        mViewController = ViewController.getInstance(context);
        mViewController.create();
        mNotificationController = NotificationController.getInstance(context);
        mNotificationController.create();
        mVolumeController = VolumeController.getInstance(context);
        mVolumeController.create();
        mWhiteListController = WhiteListController.getInstance(context);
        mWhiteListController.create();
    }

    private void destroyController() {
        mViewController.destroy();
        mNotificationController.destroy();
        mVolumeController.destroy();
        mWhiteListController.destroy();
    }

    private void registerListener(final Context context) {
        // Listeners are built only on the first create() of this manager. Later create() calls
        // after destroy() re-register the same three objects instead of adding duplicates.
        if (mListeners.size() == 0) {
            LogUtil.d("MediaVibration", TAG + ".registerListener create listeners.");
            mAudioListener = new AudioListener(context, mEventCallback);
            mListeners.add(mAudioListener);
            mActivityListener = new ActivityListener(context, mEventCallback);
            mListeners.add(mActivityListener);
            mMultiWindowListener = new MultiWindowListener(context, mEventCallback);
            mListeners.add(mMultiWindowListener);
        }
        for (EventListener listener : mListeners) {
            LogUtil.d("MediaVibration", TAG + ".registerListener listener=" + listener.getClass().getName());
            listener.register();
        }
    }

    private void unregisterListener() {
        for (EventListener listener : mListeners) {
            LogUtil.d("MediaVibration", TAG + ".unregisterListener listener=" + listener.getClass().getName());
            listener.unregister();
        }
    }

    /**
     * All three listeners share this callback and report only an event name; the status itself is
     * re-read from the controllers and listeners in checkEvent.
     */
    private EventListener.Callback mEventCallback = new EventListener.Callback() {
        @Override
        public void onEvent(final String event) {
            checkEvent(event);
        }
    };

    /**
     * Only the value 1 triggers a check. Any other value, such as a switch to disabled, does
     * nothing here, so volume, notification and view are not reset by this method.
     */
    public void onSettingChanged(final int enabled) {
        if (enabled == 1) {
            checkEvent(EVENT_SETTING_CHANGED);
        }
    }

    /**
     * The snapshot is read in this order because getVibrationPackage depends on the music-active
     * flag and the foreground package, and isPackagePlaying depends on the vibration package. For
     * set-stream-volume the handlers are change event, whitelist, keep event and notification. For
     * setting, playback and foreground events they are volume, keep event and notification, and
     * playback and foreground events also update the view. Multi-window changes update only the
     * view. Unknown event names only refresh the snapshot.
     */
    private void checkEvent(final String event) {
        try {
            LogUtil.d("MediaVibration", TAG + ".checkEvent event=" + event);
            mStatus.isMusicActive = mVolumeController.isMusicActive();
            mStatus.foregroundPackage = mActivityListener.getForegroundPackage();
            mStatus.vibrationPackage = mAudioListener.getVibrationPackage(mStatus.isMusicActive, mStatus.foregroundPackage);
            mStatus.isVibrationPackagePlaying = mAudioListener.isPackagePlaying(mStatus.vibrationPackage);
            // Runs before the keep-event and notification steps below, so the change event and
            // whitelist update see the volume of the same event; controlVolume is not called for
            // volume changes.
            if (event.equals(AudioListener.EVENT_SET_STREAM_VOLUME)) {
                sendIddVibrationLevelEventWithChangeAction(mStatus);
                updateWhiteList(mStatus);
            }
            if (event.equals(EVENT_SETTING_CHANGED)
                    || event.equals(AudioListener.EVENT_AUDIO_PLAYBACK_CALLBACK)
                    || event.equals(ActivityListener.EVENT_FOREGROUND_CHANGED)) {
                controlVolume(mStatus);
            }
            if (event.equals(EVENT_SETTING_CHANGED)
                    || event.equals(AudioListener.EVENT_AUDIO_PLAYBACK_CALLBACK)
                    || event.equals(ActivityListener.EVENT_FOREGROUND_CHANGED)
                    || event.equals(AudioListener.EVENT_SET_STREAM_VOLUME)) {
                sendIddVibrationLevelEventWithKeepAction(mStatus);
                controlNotification(mStatus);
            }
            // The view reacts only to playback, foreground and multi-window changes, not to setting
            // or volume changes.
            if (event.equals(AudioListener.EVENT_AUDIO_PLAYBACK_CALLBACK)
                    || event.equals(ActivityListener.EVENT_FOREGROUND_CHANGED)
                    || event.equals(MultiWindowListener.EVENT_MULTI_WINDOW_MODE_CHANGED)) {
                controlView(mStatus);
            }
        } catch (Exception e) {
            // The stack trace is rendered into a string so LogUtil gets it as one entry. Catching
            // every Exception here keeps a failing handler from propagating back into the listener
            // that raised the event.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            LogUtil.e("MediaVibration", TAG + ".checkEvent exception=" + sw.toString());
        }
    }

    private final class Status {
        boolean isMusicActive;
        String vibrationPackage;
        boolean isVibrationPackagePlaying;
        String foregroundPackage;
    }

    /**
     * Sends a change event only when music is active or the foreground package forces sound, and a
     * volume-panel package is known. The old value is the whitelist volume stored for the
     * vibration package and the new value is the current stream volume.
     */
    private void sendIddVibrationLevelEventWithChangeAction(final Status status) {
        boolean isMusicActive = status.isMusicActive;
        boolean isPackageForceSound = mAudioListener.isPackageForceSound(status.foregroundPackage);
        if (isMusicActive || isPackageForceSound) {
            String packageNameForVolumePanel = mVolumeController.getCurrentPackageNameForVolumePanel();
            if (packageNameForVolumePanel != null) {
                String vibrationPackage = status.vibrationPackage;
                int setVolume = mWhiteListController.getVolume(vibrationPackage);
                int newVolume = mVolumeController.getStreamVolume();
                VibrationLevelEvent event = new VibrationLevelEvent(VibrationLevelEvent.ACTION_CHANGE, setVolume, newVolume, vibrationPackage);
                IddSender.sendEvent(mContext, event);
            }
        }
    }

    /**
     * Uses the same gate as the change event: the whitelist is updated only when music is active
     * or the foreground package forces sound, and only for a non-null volume-panel package.
     */
    private void updateWhiteList(final Status status) {
        boolean isMusicActive = status.isMusicActive;
        boolean isPackageForceSound = mAudioListener.isPackageForceSound(status.foregroundPackage);
        if (isMusicActive || isPackageForceSound) {
            String packageNameForVolumePanel = mVolumeController.getCurrentPackageNameForVolumePanel();
            LogUtil.d("MediaVibration", TAG + ".updateWhiteList packageNameForVolumePanel=" + packageNameForVolumePanel);
            if (packageNameForVolumePanel != null) {
                mVolumeController.updateWhiteList(packageNameForVolumePanel);
            }
        }
    }

    /**
     * A non-null vibration package becomes the volume-panel package; null leaves the previous one.
     * Volume is applied only when the package differs from the last one handled. Example: last
     * "A", now "A" gives no change; now "B" with vibration enabled sets B's stream volume, and
     * with it disabled sets the volume to zero; either way last becomes "B". If the package is
     * null and vibration is enabled, no volume is set but last becomes null.
     */
    private void controlVolume(final Status status) {
        String vibrationPackage = status.vibrationPackage;
        if (vibrationPackage != null) {
            mVolumeController.setCurrentPackageNameForVolumePanel(vibrationPackage);
        }
        boolean isVibrationEnabled = mWhiteListController.isVibrationEnabled(vibrationPackage);
        LogUtil.d("MediaVibration", TAG + ".controlVolume vibrationPackage=" + vibrationPackage
                + " isVibrationEnabled=" + isVibrationEnabled
                + " mVolumeChangedPackageName=" + mVolumeChangedPackageName);
        if (mVolumeChangedPackageName == null
                || (mVolumeChangedPackageName != null && !mVolumeChangedPackageName.equals(vibrationPackage))) {
            if (isVibrationEnabled) {
                if (vibrationPackage != null) {
                    mVolumeController.setStreamVolumeIfNeeded(vibrationPackage);
                }
            } else {
                mVolumeController.setStreamVolumeToZeroIfNeeded();
            }
            mVolumeChangedPackageName = vibrationPackage;
        }
    }

    /**
     * Sends only when music is active, the vibration package is non-null, playing and has a
     * whitelist entry. The stored volume is passed as both the old and the new value. Example:
     * same package 5 hours after the last send gives nothing, 6 hours plus 1 ms sends again; a
     * different package sends at once.
     */
    private void sendIddVibrationLevelEventWithKeepAction(final Status status) {
        boolean isMusicActive = status.isMusicActive;
        String vibrationPackage = status.vibrationPackage;
        boolean isVibrationPackagePlaying = status.isVibrationPackagePlaying;
        int volume = mWhiteListController.getVolume(vibrationPackage);
        WhiteListController.Data whiteList = mWhiteListController.getWhiteList(vibrationPackage);
        if (isMusicActive && isVibrationPackagePlaying && vibrationPackage != null && whiteList != null) {
            long now = System.currentTimeMillis();
            long duration = now - mLastSentTime;
            if (!vibrationPackage.equals(mLastSentPackage)
                    || duration > IDD_SENT_DURATION_THRESHOLD) {
                VibrationLevelEvent event = new VibrationLevelEvent(VibrationLevelEvent.ACTION_KEEP, volume, volume, vibrationPackage);
                IddSender.sendEvent(mContext, event);
                mLastSentPackage = vibrationPackage;
                mLastSentTime = now;
            }
        }
    }

    /**
     * The notification is shown only when music is active, the vibration package is non-null and
     * playing, and its whitelist volume is above zero; every other case requests hide.
     */
    private void controlNotification(final Status status) {
        boolean isMusicActive = status.isMusicActive;
        String vibrationPackage = status.vibrationPackage;
        boolean isVibrationPackagePlaying = status.isVibrationPackagePlaying;
        int volume = mWhiteListController.getVolume(vibrationPackage);
        LogUtil.d("MediaVibration", TAG + ".controlNotification"
                + " isMusicActive=" + isMusicActive
                + " vibrationPackage=" + vibrationPackage
                + " isVibrationPackagePlaying=" + isVibrationPackagePlaying
                + " volume=" + volume);
        if (isMusicActive && isVibrationPackagePlaying) {
            if (vibrationPackage == null || volume <= 0) {
                mNotificationController.requestHide();
            } else {
                mNotificationController.requestShow(vibrationPackage);
            }
        } else {
            mNotificationController.requestHide();
        }
    }

    /**
     * The view is shown only when music is active, the vibration package is playing, the
     * foreground package is a preset, multi-window mode is off, the vibration package equals the
     * foreground package and needsShowView is true. When needsShowView is false, neither show nor
     * hide is requested and the current view stays.
     */
    private void controlView(final Status status) {
        boolean isMusicActive = status.isMusicActive;
        String foregroundPackage = status.foregroundPackage;
        boolean isPreset = mWhiteListController.isPreset(foregroundPackage);
        boolean isMultiWindowMode = mMultiWindowListener.isMultiWindowMode();
        String vibrationPackage = status.vibrationPackage;
        boolean isVibrationPackagePlaying = status.isVibrationPackagePlaying;
        String packageNameShown = mViewController.getPackageNameShown();
        LogUtil.d("MediaVibration", TAG + ".controlView"
                + " isMusicActive=" + isMusicActive
                + " vibrationPackage=" + vibrationPackage
                + " isVibrationPackagePlaying=" + isVibrationPackagePlaying
                + " foregroundPackage=" + foregroundPackage
                + " packageNameShown=" + packageNameShown
                + " isPreset=" + isPreset
                + " isMultiWindowMode=" + isMultiWindowMode);
        if (isMusicActive && isVibrationPackagePlaying && isPreset && !isMultiWindowMode) {
            if (vibrationPackage == null || !vibrationPackage.equals(foregroundPackage)) {
                mViewController.requestHide();
            } else if (mWhiteListController.needsShowView(foregroundPackage)) {
                // Skips the request when the view already shows this package, so repeated events
                // do not re-show it.
                if (!foregroundPackage.equals(packageNameShown)) {
                    mViewController.requestShow(foregroundPackage);
                }
            }
        } else {
            mViewController.requestHide();
        }
        // Clearing the shown name once the foreground moves elsewhere lets a later return to that
        // package pass the check above and show the view again.
        if (!foregroundPackage.equals(packageNameShown)) {
            mViewController.setPackageNameShown(null);
        }
    }

}
