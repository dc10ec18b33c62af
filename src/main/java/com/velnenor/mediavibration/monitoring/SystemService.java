/*
 * Runs a MediaVibrationManager only while the "somc.media_vibration" system setting is on and this
 * service's user is in the foreground. onCreate registers a user-switch receiver and starts
 * TipsDisableService. The first start command that is not the stop action registers a per-user
 * observer on the setting and calls controlManager(true). The setting observer and the user-switch
 * receiver both feed into controlManager, which reads the setting again each time. Binding returns
 * a Messenger whose handler does nothing with its messages.
 */
package com.velnenor.mediavibration.monitoring;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.UserHandle;
import android.provider.Settings;

import com.velnenor.mediavibration.tips.TipsDisableService;
import com.velnenor.mediavibration.util.LogUtil;
import com.velnenor.mediavibration.util.reflection.ContextHelper;
import com.velnenor.mediavibration.util.reflection.UserHandleHelper;

/**
 * Service to start MediaVibrationManager and follow user changes.
 */
public class SystemService extends Service {

    private static final String TAG = SystemService.class.getSimpleName();

    /**
     * Makes sure onStartCommand registers the observer and enables the manager only once per
     * service instance; onCreate and onDestroy reset it.
     */
    private boolean mIsStarted = false;

    /**
     * Null means no observer is registered, so register and unregister use this field as their
     * flag.
     */
    private ContentObserver mSettingsObserver;

    /**
     * Created on the first enabling call and then reused; destroy() does not clear it, so a later
     * enable calls create() on the same object.
     */
    private MediaVibrationManager mMediaVibrationManager;

    private BroadcastReceiver mUserChangedReceiver;

    /**
     * The Settings.System key is read with MEDIA_VIBRATION_ON as the default, so a key that was
     * never written counts as enabled.
     */
    public static final String MEDIA_VIBRATION_SETTINGS = "somc.media_vibration";

    public static final int MEDIA_VIBRATION_OFF = 0;

    public static final int MEDIA_VIBRATION_ON = 1;

    public static final String ACTION_SYSTEM_START = "com.velnenor.mediavibration.action.SYSTEM_START";

    public static final String ACTION_SYSTEM_STOP = "com.velnenor.mediavibration.action.SYSTEM_STOP";

    public static final String ACTION_USER_SWITCHED = "android.intent.action.USER_SWITCHED";

    public static final String EXTRA_USER_HANDLE = "android.intent.extra.user_handle";

    class IncomingHandler extends Handler {
    }

    final Messenger mMessenger = new Messenger(new IncomingHandler());

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("MediaVibration", TAG + ".onBind");
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mIsStarted = false;
        // The receiver is registered before any start command arrives, so user switches are
        // followed even before the manager runs.
        registerUserChangedReceiver();
        TipsDisableService.startService(this);
        LogUtil.d("MediaVibration", TAG + ".onCreate mIsStarted=" + mIsStarted);
    }

    private void controlManager(boolean enable) {
        // If the key is absent, getInt returns the default 1, and the manager starts.
        int mediaVibrationSettings = Settings.System.getInt(getContentResolver(),
                MEDIA_VIBRATION_SETTINGS, MEDIA_VIBRATION_ON);

        LogUtil.d("MediaVibration", TAG + ".controlManager "
                + " mediaVibrationSettings=" + mediaVibrationSettings + " enable=" + enable);

        // Both conditions must hold. For example, setting 0 with enable true, or setting 1 with
        // enable false, both end in destroy().
        if (MEDIA_VIBRATION_ON == mediaVibrationSettings && enable) {
            if (mMediaVibrationManager == null) {
                mMediaVibrationManager = new MediaVibrationManager(getApplicationContext());
            }
            // create() and onSettingChanged run on every enabling call, including when the manager
            // already exists, for example each time the observer fires while the setting stays 1.
            mMediaVibrationManager.create();
            mMediaVibrationManager.onSettingChanged(MEDIA_VIBRATION_ON);
        } else {
            if (mMediaVibrationManager != null) {
                mMediaVibrationManager.destroy();
            }
        }
    }

    /**
     * Registers an observer for the media vibration setting.
     */
    private void registerContentObserver() {
        LogUtil.d("MediaVibration", TAG + ".registerContentObserver"
                + "mSettingsObserver=" + mSettingsObserver);
        if (null == mSettingsObserver) {

            // The URI is computed once and captured, so onChange can tell this key's changes
            // apart.
            final Uri settingUri = Settings.System.getUriFor(MEDIA_VIBRATION_SETTINGS);
            // The Handler is bound to the thread that runs onStartCommand, the main thread, so
            // onChange runs there too.
            Handler handler = new Handler();
            mSettingsObserver = new ContentObserver(handler) {
              @Override
              public void onChange(boolean selfChange, Uri uri) {
                  LogUtil.d("MediaVibration", TAG + ".onChange uri=" + uri.toString());
                  if (settingUri.equals(uri)) {
                      // The setting is read again inside controlManager, so a change to 0 destroys
                      // the manager and a change to 1 creates it.
                      controlManager(true);
                  }
              }
            };
            // Only this user's changes to the setting trigger the callback, so another user's
            // change does not bring back a manager that a user switch stopped.
            getContentResolver().registerContentObserver(
                    settingUri, false, mSettingsObserver, UserHandleHelper.myUserId());
        }
    }

    /**
     * Unregisters the observer of the media vibration setting.
     */
    private void unregisterContentObserver() {
        LogUtil.d("MediaVibration", TAG + ".unregisterContentObserver"
              + "mSettingsObserver=" + mSettingsObserver);
        if (null != mSettingsObserver) {
            getContentResolver().unregisterContentObserver(mSettingsObserver);
            mSettingsObserver = null;
        }
    }

    /**
     * Registers a receiver for user changes.
     */
    private void registerUserChangedReceiver() {
        // The receiver object is built once, but registerReceiver below runs every time this
        // method runs; only onCreate calls it.
        if (mUserChangedReceiver == null) {
            mUserChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    final String action = intent.getAction();
                    LogUtil.d("MediaVibration", TAG + ".onReceive : action = " + action);
                    UserHandle myUserHandle =
                                UserHandleHelper.getInstanceUserHandle(UserHandleHelper.myUserId());
                    // isOwner is only logged and does not affect any branch.
                    boolean isOwner = myUserHandle.equals(UserHandleHelper.OWNER);
                    LogUtil.d("MediaVibration", TAG + ".onReceive : isOwner = " + isOwner);

                    if (ACTION_USER_SWITCHED.equals(action)) {

                        final int myUserId = UserHandleHelper.myUserId();
                        // If the extra is missing, the owner's id is used, so a service running as
                        // the owner then treats the broadcast as a switch to itself.
                        final int switchUserId = intent.getIntExtra(EXTRA_USER_HANDLE,
                                                               UserHandleHelper.USER_OWNER);
                        LogUtil.d("MediaVibration", TAG + ".onReceive : my user id = "
                                   + myUserId);
                        LogUtil.d("MediaVibration", TAG + ".onReceive : switch user id = "
                                   + switchUserId);
                        // Example: this service runs as user 0 and the broadcast names user 10.
                        // The manager here is stopped, and SystemService is started as user 10,
                        // where its first start command enables the manager. Switching back to 0
                        // takes the else branch here.
                        if (myUserId != switchUserId) {
                            controlManager(false);
                            LogUtil.i("MediaVibration", TAG + ".onReceive : "
                                   + "start SystemService from myUserId=" + myUserId
                                   + " to switchUserId=" + switchUserId);
                            Intent serviceIntent = new Intent(context, SystemService.class);
                            // The forwarded intent carries USER_SWITCHED rather than the stop
                            // action, so onStartCommand in the target user goes on to start the
                            // manager.
                            serviceIntent.setAction(action);
                            ContextHelper.startServiceAsUser(context, serviceIntent,
                                         UserHandleHelper.getUserHandle(switchUserId));
                        } else {
                            controlManager(true);
                        }
                    }
                }
            };
        }

        // register the broadcast receiver
        final IntentFilter intentFilter = new IntentFilter();
        // FOREGROUND and BACKGROUND broadcasts are delivered too, but onReceive only acts on
        // ACTION_USER_SWITCHED; the others are just logged.
        intentFilter.addAction(Intent.ACTION_USER_FOREGROUND);
        intentFilter.addAction(Intent.ACTION_USER_BACKGROUND);
        intentFilter.addAction(ACTION_USER_SWITCHED);
        registerReceiver(mUserChangedReceiver, intentFilter);
    }

    /**
     * Unregisters the user changed receiver.
     */
    private void unregisterUserChangedReceiver() {
        // unregister the broadcast receiver
        if (mUserChangedReceiver != null) {
            unregisterReceiver(mUserChangedReceiver);
            // Clearing the field lets a later registerUserChangedReceiver build a new receiver.
            mUserChangedReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("MediaVibration", TAG + ".onStartCommand : intent = " + intent);

        // get the stop action
        if (intent != null) {
            final String action = intent.getAction();
            LogUtil.i("MediaVibration", TAG + ".onStartCommand : action=" + action
                    + " mIsStarted = " + mIsStarted);
            // stopSelf leads to onDestroy, which releases everything. START_NOT_STICKY keeps the
            // system from recreating the service for this command.
            if (ACTION_SYSTEM_STOP.equals(action)) {
                stopSelf();
                return START_NOT_STICKY;
            }
        }

        // start the manager if it is not started in the current user
        if (!mIsStarted) {
            registerContentObserver();
            controlManager(true);
            mIsStarted = true;
        }

        // START_STICKY makes the system recreate a killed service and call this method with a null
        // intent. The null skips the action check, and because mIsStarted is false in the new
        // instance, the manager starts.
        return START_STICKY; // Attempts to start it again when resource will be got
    }

    @Override
    public void onDestroy() {
        LogUtil.i("MediaVibration", TAG + ".onDestroy mMediaVibrationManager="
                               + mMediaVibrationManager);

        if (null != mMediaVibrationManager) {
            // The manager is destroyed before the observer is removed; the field itself is left
            // set.
            mMediaVibrationManager.destroy();
        }

        unregisterContentObserver();

        unregisterUserChangedReceiver();

        mIsStarted = false;
        super.onDestroy();
    }
}
