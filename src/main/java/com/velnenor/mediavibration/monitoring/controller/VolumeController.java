package com.velnenor.mediavibration.monitoring.controller;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.velnenor.mediavibration.idd.AdvertisementEvent;
import com.velnenor.mediavibration.idd.IddSender;
import com.velnenor.mediavibration.util.LogUtil;
import com.velnenor.mediavibration.util.reflection.UserHandleHelper;

/**
 * This class
 * - changes volume.
 * - checks if the media vibration audio path is active.
 * - sends IDDCP.
 */
public class VolumeController {

    private static final String TAG = VolumeController.class.getSimpleName();

    private static VolumeController sInstance = null;

    /** Media Vibration custom stream */
    public static final int STREAM_TYPE = 11;

    /** Audio parameter key for the MediaVibration audio path */
    public static final String MEDIA_VIBRATION_AUDIO_PATH = "somc.media_vibration_path";

    /** Key for MEDIA_VIBRATION_PACKAGE_NAME that is stored in Settings */
    public static final String MEDIA_VIBRATION_PACKAGE_NAME = "somc.media_vibration_package_name";

    /**
     * The time in ms during which a stream volume change is regarded as originated from
     * MediaVibration.
     */
    public static final int SET_VOLUME_WAIT_TIME = 100;

    private AudioManager mAudioManager;
    private Context mContext;
    private String mLastPackageName;
    private int mLastTotalShowCount;
    private WhiteListController mWhiteListController;

    private boolean mIsSetStreamVolume = false;
    private Handler mSetVolumeWaitHandler;
    private final Runnable mSetVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d("MediaVibration", TAG + ".mSetVolumeRunnable");
            mIsSetStreamVolume = false;
        }
    };

    /** VolumeController is a singleton. */
    public static synchronized VolumeController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolumeController(context);
        }
        return sInstance;
    }

    private VolumeController(Context context) {
        mContext = context;
        mWhiteListController = WhiteListController.getInstance(mContext);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSetVolumeWaitHandler = new Handler();
    }

    /** For lifecycle */
    public void create() {
        LogUtil.i("MediaVibration", TAG + ".create mLastPackageName=" + mLastPackageName);

        mLastPackageName = null;
    }

    /** For lifecycle */
    public void destroy() {
        mSetVolumeWaitHandler.removeCallbacksAndMessages(null);
    }

    /** Get it from AudioManager */
    public boolean isMusicActive() {
        boolean isActive = mAudioManager.isMusicActive();
        String parameter = mAudioManager.getParameters(MEDIA_VIBRATION_AUDIO_PATH);
        LogUtil.d("MediaVibration", TAG + ".isMusicActive=" + isActive + " parameter=" + parameter);

        if (!isActive) {
            return false;
        }

        // The parameter has the form "key=value"; a non-zero value means the path is active.
        String[] parameters = parameter.split("=");
        if (parameters.length != 2) {
            LogUtil.e("MediaVibration", TAG + ".isMusicActive parameter is not correct! parameter=" + parameter);
            return false;
        }
        int value = Integer.valueOf(parameters[1]);
        if (value == 0) {
            return false;
        }
        return true;
    }

    /** Show stream(MediaVibration) volume panel */
    public void showVolumePanel() {
        // The current volume is set again with FLAG_SHOW_UI, so the panel shows and the level
        // stays the same. This path skips setStreamVolume(), so mIsSetStreamVolume is not raised.
        mAudioManager.setStreamVolume(STREAM_TYPE, getStreamVolume(),
                AudioManager.FLAG_SHOW_UI);
    }

    /** Update MediaVibration stream volume if needed. */
    public void setStreamVolumeIfNeeded(String packageName) {
        int packageVolume = getPackageVolume(packageName);
        int volume = getStreamVolume();
        LogUtil.d("MediaVibration", TAG + ".setStreamVolumeIfNeeded packageName=" + packageName +
                " packageVolume=" + packageVolume + " volume=" + volume);

        // Packages missing from the list read as volume 0, so the stream is turned off for them.
        // Matching values skip the call and leave the flag down.
        if (packageVolume != volume) {
            setStreamVolume(packageVolume);
        }
    }

    /** Update all 'Tried' packages to 2 and update MediaVibration stream volume. */
    public void setStreamVolumeByTry() {
        String vibrationPackage = getCurrentPackageNameForVolumePanel();
        LogUtil.d("MediaVibration", TAG + ".setStreamVolumeByTry vibrationPackage=" + vibrationPackage);

        sendIddAdvertisementEventWithTryAction();
        // The preset volumes are raised before the stream is synced. If the current package was a
        // preset at 0, the stream then moves to 2.
        mWhiteListController.setVolumeForAllWhiteList(2);
        setStreamVolumeIfNeeded(vibrationPackage);
    }

    /** Send IDD with 'Try' action */
    private void sendIddAdvertisementEventWithTryAction() {
        sendIddAdvertisementEvent(AdvertisementEvent.ACTION_TRY);
    }

    /** Send IDD with 'Close' action */
    public void sendIddAdvertisementEventWithCloseAction() {
        sendIddAdvertisementEvent(AdvertisementEvent.ACTION_CLOSE);
    }

    /** Send IDD with 'None' action */
    public void sendIddAdvertisementEventWithNoneAction() {
        sendIddAdvertisementEvent(AdvertisementEvent.ACTION_NONE);
    }

    /** Send IDD if the total show count has increased since the last event. */
    private void sendIddAdvertisementEvent(String action) {
        String vibrationPackage = getCurrentPackageNameForVolumePanel();

        int totalShowCount = mWhiteListController.getTotalShowCounts();
        // An event is sent only when the total has grown. mLastTotalShowCount starts at 0 and
        // create() does not reset it. For example, with the total staying at 3, only the first of
        // "try", "close" or "none" is sent.
        if (mLastTotalShowCount < totalShowCount) {
            mLastTotalShowCount = totalShowCount;
            AdvertisementEvent event = new AdvertisementEvent(
                    action, totalShowCount, vibrationPackage);
            IddSender.sendEvent(mContext, event);
        }
    }

    /** Set 0 when MediaVibration stream volume is on even if MediaVibration isn't active */
    public void setStreamVolumeToZeroIfNeeded() {
        int volume = getStreamVolume();
        if (volume != 0) {
            LogUtil.d("MediaVibration", TAG + ".setStreamVolumeToZeroIfNeeded volume=" + volume);
            setStreamVolume(0);
        }
    }

    /** Updates the package volume if MediaVibration Stream is changed. */
    public void updateWhiteList(String packageName) {
        int volume = getStreamVolume();
        LogUtil.d("MediaVibration", TAG + ".updateWhiteList packageName=" + packageName + " volume=" + volume);

        // An unknown package is added as a non-preset entry with this volume.
        WhiteListController.getInstance(mContext).setVolume(packageName, volume);
    }

    /** Save the package name of MediaVibration to Settings if it has changed. */
    public void setCurrentPackageNameForVolumePanel(String packageName) {
        // Null and repeated names are skipped. create() clears mLastPackageName, so the first name
        // after create() is always written.
        if (packageName == null || packageName.equals(mLastPackageName)) {
            return;
        }

        LogUtil.d("MediaVibration", TAG + ".setCurrentPackageNameForVolumePanel mLastPackageName="
                + mLastPackageName + " packageName=" + packageName);

        mLastPackageName = packageName;
        // The name is stored under USER_OWNER, whichever user is current.
        Settings.System.putStringForUser(mContext.getContentResolver(),
                MEDIA_VIBRATION_PACKAGE_NAME,
                packageName, UserHandleHelper.USER_OWNER);
    }

    /** Get the saved package name of MediaVibration. */
    public String getCurrentPackageNameForVolumePanel() {
        String packageName = Settings.System.getStringForUser(mContext.getContentResolver(),
                MEDIA_VIBRATION_PACKAGE_NAME,
                UserHandleHelper.USER_OWNER);

        LogUtil.d("MediaVibration", TAG + ".getCurrentPackageNameForVolumePanel packageName=" + packageName);
        return packageName;
    }

    public int getStreamMaxVolume() {
        return mAudioManager.getStreamMaxVolume(STREAM_TYPE);
    }

    public int getStreamVolume() {
        return mAudioManager.getStreamVolume(STREAM_TYPE);
    }

    /**
     * @param volume value to set
     */
    private void setStreamVolume(int volume) {
        int flag = 0;
        boolean isDebug = false;
        if (isDebug) {
            flag = AudioManager.FLAG_SHOW_UI;
        }
        // The flag is raised before AudioManager is called. Volume-change callbacks caused by this
        // call then already see it as coming from MediaVibration.
        setStreamVolumeFromMediaVibration(true);
        LogUtil.d("MediaVibration", TAG + ".setStreamVolume volume=" + volume +
                " isSetStreamVolume=" + isSetStreamVolumeFromMediaVibration());

        mAudioManager.setStreamVolume(STREAM_TYPE, volume, flag);
    }

    /** Return the flag if StreamVolume is from MediaVibration */
    public boolean isSetStreamVolumeFromMediaVibration() {
        return mIsSetStreamVolume;
    }

    /** Set the flag if StreamVolume is from MediaVibration */
    private void setStreamVolumeFromMediaVibration(boolean isSetStreamVolume) {
        mIsSetStreamVolume = isSetStreamVolume;

        // Remove callback and post message to clear "mIsSetStreamVolume" after 100ms.
        mSetVolumeWaitHandler.removeCallbacksAndMessages(null);
        // Removing every callback before posting restarts the window. For example, two calls 60 ms
        // apart keep the flag true until 160 ms after the first call.
        mSetVolumeWaitHandler.postDelayed(mSetVolumeRunnable, SET_VOLUME_WAIT_TIME);
    }

    /** Get package volume from white list */
    private int getPackageVolume(String packageName) {
        return mWhiteListController.getVolume(packageName);
    }
}
