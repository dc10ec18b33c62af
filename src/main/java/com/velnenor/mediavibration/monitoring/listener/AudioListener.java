/*
 * Keeps mPlayingPackageMap, the packages with started music-stream players, and uses it to pick
 * the package vibration should follow. AllPlaybackCallback rebuilds the map on each playback
 * change, sends EVENT_AUDIO_PLAYBACK_CALLBACK and restarts a poll that resends that event.
 * AudioReceiver forwards volume broadcasts for VolumeController.STREAM_TYPE as
 * EVENT_SET_STREAM_VOLUME. getVibrationPackage, isPackagePlaying and the poll read the map, while
 * mRequestTtsPackage, mLastVibrationPackage and the mLauncherMap cache carry answers between
 * calls. Both handlers bind to the constructing thread's looper, so the playback callback and
 * polling take turns on that thread.
 */
package com.velnenor.mediavibration.monitoring.listener;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Binder;
import android.os.Handler;
import android.os.UserHandle;

import com.velnenor.mediavibration.monitoring.controller.VolumeController;
import com.velnenor.mediavibration.monitoring.controller.WhiteListController;
import com.velnenor.mediavibration.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AudioListener extends EventListener {
    private static final String TAG = AudioListener.class.getSimpleName();

    public static final String EVENT_SET_STREAM_VOLUME = "set_stream_volume";
    public static final String EVENT_AUDIO_PLAYBACK_CALLBACK = "audio_playback_callback";

    public static final String PACKAGE_NAME_SYSTEM = "android.uid.system";
    private static final String PACKAGE_NAME_GOOGLE_TTS = "com.google.android.tts";
    private static final String PACKAGE_NAME_SERVICE_MENU = "com.sonyericsson.android.servicemenu";
    private static final String PACKAGE_NAME_TV = "jp.co.fsi.fs1seg";
    /**
     * Packages that become the vibration target whenever they are in the foreground, whether or
     * not they are playing.
     */
    private static final List<String> FORCE_SOUND_LIST;

    static {
        FORCE_SOUND_LIST = new ArrayList<String>();
        FORCE_SOUND_LIST.add(PACKAGE_NAME_SERVICE_MENU);
        FORCE_SOUND_LIST.add(PACKAGE_NAME_TV);
    }

    private Context mContext;

    private Handler mHandler = new Handler();

    private AudioManager mAudioManager;
    private ActivityManager mActivityManager;
    private AudioReceiver mAudioReceiver;

    /**
     * Caches isPackageLauncher answers by package name; nothing in this class removes entries, so
     * each package keeps its first answer.
     */
    private Map<String, Boolean> mLauncherMap = new HashMap<>();

    /**
     * Maps a package name to the player type of its started music-stream player; it is cleared and
     * rebuilt on every playback callback.
     */
    private Map<String, Integer> mPlayingPackageMap = new HashMap<>();

    private AllPlaybackCallback mAllPlaybackCallback;

    private Handler mPollingHandler = new Handler();
    private int mPollingCount;
    /**
     * The foreground package recorded while the TTS package was the only entry in the map;
     * getVibrationPackage uses it in place of the TTS package.
     */
    private String mRequestTtsPackage;
    /**
     * The last non-null result of getVibrationPackage, returned when a later call finds no
     * package.
     */
    private String mLastVibrationPackage;
    /**
     * Polling intervals in milliseconds: the fast one for the first runs, the slow one from
     * POLLING_COUNT_FAST_MAX on, and no run past POLLING_COUNT_SLOW_MAX.
     */
    private final int POLLING_TIME_FAST = 500;
    private final int POLLING_TIME_SLOW = 2000;
    private final int POLLING_COUNT_FAST_MAX = 5;
    private final int POLLING_COUNT_SLOW_MAX = 65;
    private VolumeController mVolumeController;
    private WhiteListController mWhiteListController;
    private LauncherApps mLauncherApps;

    public AudioListener(Context context, Callback callback) {
        super(context, callback);

        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mVolumeController = VolumeController.getInstance(context);
        mWhiteListController = WhiteListController.getInstance(mContext);
        mLauncherApps = (LauncherApps)mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * With music active, the foreground package wins if it is playing; otherwise the first
     * launcher package met in HashMap order, which is unspecified, is taken. With music inactive,
     * only a playing foreground package qualifies. Example: map {a=MediaPlayer}, foreground b,
     * music active, and a has a launcher activity: the result is a, stored as last. A later call
     * with an empty map and music inactive returns a again through the fallback below.
     */
    public String getVibrationPackage(boolean isMusicActive, String foregroundPackage) {
        String vibrationPackage = null;
        Integer audioPlayer = mPlayingPackageMap.get(foregroundPackage);
        if (isMusicActive) {
            if (audioPlayer != null) {
                vibrationPackage = foregroundPackage;
            } else if (mPlayingPackageMap.size() > 0) {
                for (Map.Entry<String, Integer> me : mPlayingPackageMap.entrySet()) {
                    if (isPackageLauncher(me.getKey())) {
                        vibrationPackage = me.getKey();
                        break;
                    }
                }

                // When the TTS package is the only player, the foreground package recorded by the
                // playback callback replaces the launcher pick; if none was recorded, the launcher
                // pick stays.
                if (mPlayingPackageMap.size() == 1) {
                    for (Map.Entry<String, Integer> me : mPlayingPackageMap.entrySet()) {
                        if (PACKAGE_NAME_GOOGLE_TTS.equals(me.getKey())) {
                            if (mRequestTtsPackage != null) {
                                vibrationPackage = mRequestTtsPackage;
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            if (audioPlayer != null) {
                vibrationPackage = foregroundPackage;
            }
        }

        // Applied after both branches, so a forced package overrides any pick, even when nothing
        // is playing.
        if (FORCE_SOUND_LIST.contains(foregroundPackage)) {
            vibrationPackage = foregroundPackage;
        }

        // keep the last vibration app if any issue
        if (vibrationPackage != null) {
            mLastVibrationPackage = vibrationPackage;
        } else {
            vibrationPackage =  mLastVibrationPackage;
        }

        LogUtil.d("MediaVibration", TAG + ".getVibrationPackage vibrationPackage=" + vibrationPackage
                + " isMusicActive=" + isMusicActive + " foregroundPackage=" + foregroundPackage
                + " playingPackageMap=" + mPlayingPackageMap.toString());

        return vibrationPackage;
    }

    /**
     * A null or unlisted name gives false.
     */
    public boolean isPackageForceSound(String foregroundPackage) {
        if (FORCE_SOUND_LIST.contains(foregroundPackage)) {
            return true;
        }

        return false;
    }

    /**
     * True when the package has a started music-stream player in the latest map; a null or unknown
     * name gives false.
     */
    public boolean isPackagePlaying(String foregroundPackage) {
        Integer playerType = mPlayingPackageMap.get(foregroundPackage);
        if (playerType != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns null instead of reading an entry when the task list is null or empty.
     */
    private String getForegroundPackage() {
        String foregroundPackage = null;
        List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo task;
        if (list != null && list.size() > 0) {
            task = list.get(0);
            foregroundPackage = task.topActivity.getPackageName();
        }

        return foregroundPackage;
    }

    @Override
    public boolean register() {
        if (!super.register()) {
            return false;
        }

        // for polling mechanism
        startPolling();

        // Polling started above ends at its first run after 500 ms if nothing is playing yet. The
        // playback callback is created once and kept after unregister, so registering again reuses
        // it.
        if (mAllPlaybackCallback == null) {
            mAllPlaybackCallback = new AllPlaybackCallback();
            // Callbacks arrive on mHandler; while unregistered they still rebuild the map but send
            // nothing and start no poll.
            mAudioManager.registerAudioPlaybackCallback(mAllPlaybackCallback, mHandler);
        }

        // The receiver is set to null in unregister, so each registration creates and registers a
        // new one.
        if (mAudioReceiver == null) {
            mAudioReceiver = new AudioReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioManager.VOLUME_CHANGED_ACTION);
            mContext.registerReceiver(mAudioReceiver, intentFilter);
        }

        return true;
    }

    @Override
    public boolean unregister() {
        if (!super.unregister()) {
            return false;
        }

        if (mAudioReceiver != null) {
            mContext.unregisterReceiver(mAudioReceiver);
            mAudioReceiver = null;
        }

        // Cancels any pending poll so no timer runs while unregistered.
        mPollingHandler.removeCallbacksAndMessages(null);
        return true;
    }

    /**
     * Registered only for VOLUME_CHANGED_ACTION; the stream value and current volume are read only
     * for the debug log.
     */
    private class AudioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.VOLUME_CHANGED_ACTION.equals(action)) {
                int streamType = intent.getIntExtra(AudioManager.EXTRA_VOLUME_STREAM_TYPE, -1);
                boolean isSetStreamVolume =
                        mVolumeController.isSetStreamVolumeFromMediaVibration();
                if (LogUtil.isDebug()) {
                    int streamValue =
                            intent.getIntExtra(AudioManager.EXTRA_VOLUME_STREAM_VALUE, -1);
                    LogUtil.d("MediaVibration", TAG + ".onReceive action=" + action
                            + " streamType=" + streamType
                            + " streamValue=" + streamValue
                            + " isSetStreamVolume=" + isSetStreamVolume
                            + " AudioManager.getStreamVolume="+ mAudioManager.getStreamVolume(streamType));
                }

                // Only the media vibration stream counts, and only when
                // isSetStreamVolumeFromMediaVibration() is false. A missing stream extra reads as
                // -1 and is ignored.
                if (streamType == VolumeController.STREAM_TYPE
                        && !isSetStreamVolume) {
                    sendEvent(EVENT_SET_STREAM_VOLUME);
                }
            }
        }
    }

    /**
     * Scans the running app processes for the pid and returns every package in that process, or
     * null when no process matches.
     */
    private String[] getProcessPackageNames(int pid) {
        List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (appProcess.pid == pid) {
                return appProcess.pkgList;

            }
        }
        return null;
    }

    /**
     * Whitelist presets count as launcher packages without a lookup. Any other package counts when
     * LauncherApps lists at least one activity for it under the user of Binder.getCallingUid().
     * The answer is cached in mLauncherMap, so each package is looked up only once.
     */
    public boolean isPackageLauncher(String packageName) {
        Boolean launcher = mLauncherMap.get(packageName);
        if (launcher == null) {
            if (mWhiteListController.isPreset(packageName)) {
                LogUtil.d("MediaVibration", TAG + ".isPackageLauncher whitelist packageName="
                        + packageName);
                launcher = true;
            } else {
                List<LauncherActivityInfo> list = mLauncherApps.getActivityList(packageName,
                        UserHandle.getUserHandleForUid(Binder.getCallingUid()));

                if (list.size() > 0) {
                    LogUtil.d("MediaVibration", TAG + ".isPackageLauncher launcher packageName="
                            + packageName);
                    launcher = Boolean.TRUE;
                } else {
                    launcher = Boolean.FALSE;
                }
            }
            mLauncherMap.put(packageName, launcher);
        }
        return launcher.booleanValue();
    }

    /**
     * Cancels any chain in progress and starts a new one from count zero, with the first run after
     * POLLING_TIME_FAST.
     */
    private void startPolling() {
        mPollingHandler.removeCallbacksAndMessages(null);
        mPollingCount = 0;
        mPollingHandler.postDelayed(mPollingRunnable, POLLING_TIME_FAST);
    }

    private final Runnable mPollingRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty map ends the chain before counting, so no event is sent while nothing
            // plays; the next playback callback restarts it.
            if (mPlayingPackageMap.size() <= 0) {
                return;
            }

            mPollingCount++;
            if (mPollingCount > POLLING_COUNT_SLOW_MAX) {
                return;
            }
            LogUtil.d("MediaVibration", TAG + ".mPollingRunnable mPollingCount=" + mPollingCount);
            sendEvent(EVENT_AUDIO_PLAYBACK_CALLBACK);

            // Trace: runs come at 0.5, 1.0, 1.5, 2.0 and 2.5 s with counts 1 to 5. From count 5 on
            // the gap is 2 s, so count 65 runs at 122.5 s, and the run after it stops without
            // sending.
            int pollingTime = POLLING_TIME_FAST;
            if (POLLING_COUNT_FAST_MAX <= mPollingCount) {
                pollingTime = POLLING_TIME_SLOW;
            }
            // Unless PACKAGE_NAME_TV is in the map, the chain stops at the first slow run while
            // music is active, which is count 5 at 2.5 s, after that run has sent its event. With
            // music inactive, or with the TV package playing, it continues up to the count limit.
            if (!mPlayingPackageMap.containsKey(PACKAGE_NAME_TV)) {
                if (mVolumeController.isMusicActive() && pollingTime == POLLING_TIME_SLOW) {
                    return;
                }
            }
            mPollingHandler.postDelayed(mPollingRunnable, pollingTime);
        }
    };

    /**
     * The map is rebuilt from scratch on each change, so a package leaves it as soon as none of
     * its players qualifies.
     */
    private final class AllPlaybackCallback extends AudioManager.AudioPlaybackCallback {

        @Override
        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
            String packageNameUid;
            String packageName;
            boolean isVibrationPlayer = false;
            mPlayingPackageMap.clear();

            for (AudioPlaybackConfiguration apc : configs) {
                boolean isSharedUserIdApp = false;
                // A config whose uid has no name is logged and skipped entirely, including the TTS
                // check and the debug dump below.
                packageNameUid = mContext.getPackageManager().getNameForUid(apc.getClientUid());
                if (packageNameUid == null) {
                    LogUtil.w("MediaVibration", TAG + ".onPlaybackConfigChanged"
                            + " packageNameUid is null! Skip this uid."
                            + " uid=" + apc.getClientUid());
                    continue;
                }
                // A name containing ':' is cut to the part before the first ':'. It marks a
                // shared-uid app unless that part starts with "android", so PACKAGE_NAME_SYSTEM
                // takes its own branch below. Example: "a.b:10050" gives package a.b and
                // isSharedUserIdApp true.
                if (packageNameUid.contains(":")) {
                    String[] packageNames = packageNameUid.split(":");
                    packageName = packageNames[0];
                    isSharedUserIdApp = !packageName.startsWith("android");
                } else {
                    packageName = packageNameUid;
                }
                LogUtil.d("MediaVibration", TAG + ".onPlaybackConfigChanged packageName="
                        + packageName + " packageNameUid=" + packageNameUid + " isSharedUserIdApp="
                        + isSharedUserIdApp);

                int playerType = apc.getPlayerType();
                int playerState = apc.getPlayerState();
                int stream = apc.getAudioAttributes().getVolumeControlStream();

                if (PACKAGE_NAME_TV.equals(packageName)) {
                    // always treat the TV player as started
                    playerState = AudioPlaybackConfiguration.PLAYER_STATE_STARTED;
                }

                // Only started players that are not SoundPool and use the music or default volume
                // stream are recorded.
                if (playerType != AudioPlaybackConfiguration.PLAYER_TYPE_JAM_SOUNDPOOL
                        && playerState == AudioPlaybackConfiguration.PLAYER_STATE_STARTED
                        && (stream == AudioManager.STREAM_MUSIC
                                || stream == AudioManager.USE_DEFAULT_STREAM_TYPE)) {
                    // isVibrationPlayer turns true if any qualifying player is an AudioTrack or
                    // MediaPlayer, even one that is not stored in the map; it gates the OpenSL ES
                    // removal after the loop.
                    if (playerType == AudioPlaybackConfiguration.PLAYER_TYPE_JAM_AUDIOTRACK
                            || playerType == AudioPlaybackConfiguration.PLAYER_TYPE_JAM_MEDIAPLAYER) {
                        isVibrationPlayer = true;
                    }
                    // For PACKAGE_NAME_SYSTEM, only PACKAGE_NAME_SERVICE_MENU is taken from the
                    // process's packages; other system players are left out of the map.
                    if (PACKAGE_NAME_SYSTEM.equals(packageName)) {
                        //get all package names for uid=1000
                        String[] processPackageNames = getProcessPackageNames(apc.getClientPid());
                        if (processPackageNames != null) {
                            for (String processPackageName : processPackageNames) {
                                LogUtil.d("MediaVibration", TAG + ".onPlaybackConfigChanged"
                                        + " processPackageName=" + processPackageName);
                                if (PACKAGE_NAME_SERVICE_MENU.equals(processPackageName)) {
                                    mPlayingPackageMap.put(processPackageName, playerType);
                                }
                            }
                        }
                    } else if (isSharedUserIdApp){
                        // get all package names related with a uid
                        String[] processPackageNames = getProcessPackageNames(apc.getClientPid());
                        if (processPackageNames != null) {
                            for (String processPackageName : processPackageNames) {
                                LogUtil.i("MediaVibration", TAG + ".onPlaybackConfigChanged"
                                        + " processPackageName=" + processPackageName);
                                // Every package sharing the process is stored with this player
                                // type; a name that repeats keeps the type of its last config.
                                mPlayingPackageMap.put(processPackageName, playerType);
                            }
                        }
                    } else {
                        mPlayingPackageMap.put(packageName, playerType);
                    }
                }

                // Runs for each config against the partly built map, so mRequestTtsPackage is set
                // whenever the TTS package is the only entry so far, even if later configs add
                // more.
                if (mPlayingPackageMap.size() == 1) {
                    for (Map.Entry<String, Integer> me : mPlayingPackageMap.entrySet()) {
                        if (PACKAGE_NAME_GOOGLE_TTS.equals(me.getKey())) {
                            // backup foregroundPackage for google tts
                            mRequestTtsPackage = getForegroundPackage();
                            break;
                        }
                    }
                }

                if (LogUtil.isDebug()) {
                    dumpAudioPlaybackConfiguration(apc, packageName);
                }
            }

            LogUtil.d("MediaVibration", TAG + ".onPlaybackConfigChanged isVibrationPlayer="
                    + isVibrationPlayer + " mPlayingPackageMap.size() =" + mPlayingPackageMap.size());

            // When an AudioTrack or MediaPlayer plays beside other packages, OpenSL ES
            // buffer-queue and URI/FD entries are dropped. Example: {a=MediaPlayer, b=OpenSL ES
            // buffer queue} leaves {a}.
            if (isVibrationPlayer && mPlayingPackageMap.size() > 1) {
                for (Iterator<Integer> iterator = mPlayingPackageMap.values().iterator(); iterator
                        .hasNext();) {
                    Integer playerType = iterator.next();
                    if (playerType == AudioPlaybackConfiguration.PLAYER_TYPE_SLES_AUDIOPLAYER_BUFFERQUEUE
                            || playerType == AudioPlaybackConfiguration.PLAYER_TYPE_SLES_AUDIOPLAYER_URI_FD) {
                        LogUtil.d("MediaVibration", TAG + ".onPlaybackConfigChanged"
                                + " remove playerType=" + playerType);
                        iterator.remove();
                    }
                }
            }

            if (LogUtil.isDebug()) {
                dumpLauncherMap();
            }

            // The event and the polling restart happen only while registered; sendEvent alone
            // would drop the event, but this check also keeps polling from starting.
            if (isRegistered()) {
                sendEvent(EVENT_AUDIO_PLAYBACK_CALLBACK);
                startPolling();
            }
        }
    }

    /**
     * Debug only: logs each cached launcher answer.
     */
    private void dumpLauncherMap() {
        for (Map.Entry<String, Boolean> me : mLauncherMap.entrySet()) {
            LogUtil.d("MediaVibration", TAG + ".dumpLauncherMap package=" + me.getKey() + " launcher="
                    + me.getValue());
        }
    }

    /**
     * Debug only; the app name comes from the package's first launcher activity and is null when
     * it has none.
     */
    private void dumpAudioPlaybackConfiguration(AudioPlaybackConfiguration apc, String packageName) {
        CharSequence appName = getAppName(getActivityInfo(mContext, packageName));

        LogUtil.d("MediaVibration", TAG + ".onPlaybackConfigChanged" + " Type="
                + toLogFriendlyPlayerType(apc.getPlayerType()) + " State="
                + toLogFriendlyPlayerState(apc.getPlayerState()) + " appName=" + appName
                + " packageName=" + packageName + " volumeName="
                + apc.getAudioAttributes().usageToString() + " VolumeControlStream="
                + apc.getAudioAttributes().getVolumeControlStream() + " Id="
                + apc.getPlayerInterfaceId() + " flags=" + apc.getAudioAttributes().getAllFlags()
                + " LOW_LATENCY="
                + (apc.getAudioAttributes().getFlags() & AudioAttributes.FLAG_LOW_LATENCY));
    }

    private CharSequence getAppName(LauncherActivityInfo launcherActivityInfo) {
        CharSequence appName = null;

        if (launcherActivityInfo != null) {
            appName = launcherActivityInfo.getLabel();
        }
        return appName;
    }

    /**
     * Returns the first launcher activity for the package under the calling uid's user, or null
     * when the list is empty.
     */
    private LauncherActivityInfo getActivityInfo(Context context, String packageName) {
        LauncherApps launcherApps = (LauncherApps)context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        LauncherActivityInfo launcherActivityInfo = null;

        List<LauncherActivityInfo> list = launcherApps.getActivityList(packageName,
                UserHandle.getUserHandleForUid(Binder.getCallingUid()));

        if (list.size() > 0) {
            launcherActivityInfo = list.get(0);
        }

        return launcherActivityInfo;
    }

    /**
     * Maps a player type to a log label; values not listed fall to the default label.
     */
    private String toLogFriendlyPlayerType(int type) {
        if (type == AudioPlaybackConfiguration.PLAYER_TYPE_UNKNOWN) {
            return "unknown";
        }
        switch (type) {
            case AudioPlaybackConfiguration.PLAYER_TYPE_JAM_AUDIOTRACK: return "android.media.AudioTrack";
            case AudioPlaybackConfiguration.PLAYER_TYPE_JAM_MEDIAPLAYER: return "android.media.MediaPlayer";
            case AudioPlaybackConfiguration.PLAYER_TYPE_JAM_SOUNDPOOL: return "android.media.SoundPool";
            case AudioPlaybackConfiguration.PLAYER_TYPE_HW_SOURCE: {
                return "hardware source";
            }
            case AudioPlaybackConfiguration.PLAYER_TYPE_EXTERNAL_PROXY: {
                return "external proxy";
            }
            case AudioPlaybackConfiguration.PLAYER_TYPE_SLES_AUDIOPLAYER_URI_FD: {
                return "OpenSL ES AudioPlayer (URI/FD)";
            }
            case AudioPlaybackConfiguration.PLAYER_TYPE_SLES_AUDIOPLAYER_BUFFERQUEUE: {
                return "OpenSL ES AudioPlayer (Buffer Queue)";
            }
            case AudioPlaybackConfiguration.PLAYER_TYPE_AAUDIO: {
                return "AAudio";
            }
            default:
                return "unknown player type - FIXME";
        }
    }

    /**
     * Maps a player state to a log label in the same way.
     */
    private String toLogFriendlyPlayerState(int state) {
        if (state == AudioPlaybackConfiguration.PLAYER_STATE_UNKNOWN) {
            return "unknown";
        }
        switch (state) {
            case AudioPlaybackConfiguration.PLAYER_STATE_RELEASED: {
                return "released";
            }
            case AudioPlaybackConfiguration.PLAYER_STATE_IDLE: {
                return "idle";
            }
            case AudioPlaybackConfiguration.PLAYER_STATE_STARTED: {
                return "started";
            }
            case AudioPlaybackConfiguration.PLAYER_STATE_PAUSED: {
                return "paused";
            }
            case AudioPlaybackConfiguration.PLAYER_STATE_STOPPED: {
                return "stopped";
            }
            default:
                return "unknown player state - FIXME";
        }
    }
}
