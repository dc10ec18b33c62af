/*
 * Holds a binding from this service to SystemService in the user currently in the foreground.
 * onCreate registers for user-switch broadcasts, and each start command binds unless a connection
 * is already up. On a user switch the service unbinds and binds again, so SystemService follows
 * the new foreground user. onDestroy unbinds and unregisters the receiver.
 */
package com.velnenor.mediavibration.monitoring;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.UserHandle;
import android.support.annotation.Nullable;

import com.velnenor.mediavibration.util.LogUtil;
import com.velnenor.mediavibration.util.reflection.ContextHelper;
import com.velnenor.mediavibration.util.reflection.UserHandleHelper;

/**
 * SystemProcessService is SystemService launcher.
 * <p>
 * SystemProcessService binds to SystemService as the current user
 * and binds again when the user is switched.
 * </p>
 */

public class SystemProcessService extends Service {

    public static final String ACTION_USER_SWITCHED = "android.intent.action.USER_SWITCHED";
    public static final String EXTRA_USER_HANDLE = "android.intent.extra.user_handle";

    private static final String TAG = SystemProcessService.class.getSimpleName();

    /**
     * Set only by the connection callbacks, so it stays false between the bind call and
     * onServiceConnected, and again after the system reports a disconnect.
     */
    private boolean mIsBoundToSystemService;
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i("MediaVibration", TAG + ".onServiceConnected");
            mIsBoundToSystemService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.i("MediaVibration", TAG + ".onServiceDisconnected");
            mIsBoundToSystemService = false;
        }
    };
    private BroadcastReceiver mUserChangedReceiver;

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // The service is only started, never bound, so it returns no binder to clients.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerUserChangedReceiver();
        LogUtil.d("MediaVibration", TAG + ".onCreate");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        LogUtil.d("MediaVibration", TAG + ".onStartCommand");
        bindToSystemService();
        // START_STICKY has the system recreate the service after it is killed, which runs
        // onStartCommand and so binds again.
        return START_STICKY;
    }

    /**
     * Bind to {@link com.velnenor.mediavibration.monitoring.SystemService}.
     */
    private void bindToSystemService() {
        if (!mIsBoundToSystemService) {
            LogUtil.i("MediaVibration", TAG + ".onStartCommand: Bind to SystemService.");
            Intent serviceIntent = new Intent(this, SystemService.class);
            // UserHandle.CURRENT binds to SystemService in the foreground user rather than in this
            // service's own user; BIND_AUTO_CREATE creates SystemService if it is not running.
            ContextHelper.bindServiceAsUser(
                    this,
                    serviceIntent,
                    mServiceConnection,
                    BIND_AUTO_CREATE,
                    UserHandle.CURRENT);
        }
    }

    @Override
    public void onDestroy() {
        // Unbinding must come before the connection is nulled, because unbindService needs the
        // same connection object that was passed to bind.
        unbindService(mServiceConnection);
        mServiceConnection = null;
        unregisterUserChangedReceiver();
        super.onDestroy();
    }

    /**
     * Register the receiver of Intent.ACTION_USER_SWITCHED
     */
    private void registerUserChangedReceiver() {
        // The receiver object is built once and reused; registration below runs on every call.
        if (mUserChangedReceiver == null) {
            mUserChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    String action = intent.getAction();

                    LogUtil.d("MediaVibration", TAG + ".onReceive : action = " + action);

                    if (ACTION_USER_SWITCHED.equals(action)) {
                        // The owner id is the default when the extra is missing; the id is only
                        // logged, since the rebind always targets the current user.
                        int switchUserId = intent.getIntExtra(EXTRA_USER_HANDLE, UserHandleHelper.USER_OWNER);

                        LogUtil.i("MediaVibration", TAG + ".onReceive : switch user id = " + switchUserId);

                        // The old user's binding is released, and clearing the flag forces a new
                        // bind for the new current user even if the old connection still reports
                        // being connected.
                        unbindService(mServiceConnection);
                        mIsBoundToSystemService = false;
                        bindToSystemService();
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_USER_SWITCHED);
        registerReceiver(mUserChangedReceiver, intentFilter);
    }

    private void unregisterUserChangedReceiver() {
        // The null check makes a second call harmless, and clearing the field lets
        // registerUserChangedReceiver build a fresh receiver later.
        if (mUserChangedReceiver != null) {
            unregisterReceiver(mUserChangedReceiver);
            mUserChangedReceiver = null;
        }
    }
}
