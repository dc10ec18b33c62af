/*
 * Tracks whether a docked (split-screen) stack exists and reports each change as an event.
 * register hooks a DockedStackListener into the window manager service through reflection. Its
 * onDockedStackExistsChanged callback stores the new state in mIsMultiWindowMode and, unless
 * mIsStopSendEvent is set, calls sendEvent with EVENT_MULTI_WINDOW_MODE_CHANGED. unregister only
 * raises mIsStopSendEvent, so later callbacks still update the state that isMultiWindowMode reads
 * but send no event.
 */
package com.velnenor.mediavibration.monitoring.listener;

import android.content.Context;
import android.os.RemoteException;
import android.view.IDockedStackListener;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import com.velnenor.mediavibration.util.LogUtil;

public class MultiWindowListener extends EventListener {
    public static final String EVENT_MULTI_WINDOW_MODE_CHANGED = "foreground_changed";
    private static final String TAG = MultiWindowListener.class.getSimpleName();

    /**
     * Volatile because the binder callback writes these flags on a binder thread while other
     * threads read them.
     */
    private volatile boolean mIsMultiWindowMode;
    private volatile boolean mIsStopSendEvent;

    public MultiWindowListener(Context context, Callback callback) {
        super(context, callback);
    }

    public boolean isMultiWindowMode() {
        return mIsMultiWindowMode;
    }

    @Override
    public boolean register() {
        // Cleared before super.register so that callbacks arriving after a re-registration send
        // events again.
        mIsStopSendEvent = false;
        if (!super.register()) {
            return false;
        }
        try {
            DockedStackListener listener = new DockedStackListener();
            // Hidden call reached by name: window managers without it fail the lookup here.
            IWindowManager.class.getMethod("registerDockedStackListener",
                    IDockedStackListener.class).invoke(
                    WindowManagerGlobal.getWindowManagerService(), listener);
        } catch (ReflectiveOperationException e) {
            // A failed lookup or call is only logged, and register still reports true, so callers
            // cannot tell that no callbacks will arrive.
            LogUtil.e("MediaVibration", TAG + ".Failed registering docked stack exists listener" + e);
        }
        return true;
    }

    @Override
    public boolean unregister() {
        // Leaves the docked stack listener attached to the window manager; only event sending
        // stops.
        mIsStopSendEvent = true;
        return true;
    }

    private class DockedStackListener extends IDockedStackListener.Stub {

        @Override
        public void onDividerVisibilityChanged(boolean visible) throws RemoteException {
        }

        @Override
        public void onDockedStackExistsChanged(boolean exists) throws RemoteException {
            LogUtil.d("MediaVibration", TAG + ".onDockedStackExistsChanged exists=" + exists);
            mIsMultiWindowMode = exists;
            if (!mIsStopSendEvent) {
                sendEvent(EVENT_MULTI_WINDOW_MODE_CHANGED);
            }
        }

        @Override
        public void onDockedStackMinimizedChanged(boolean minimized, long animDuration,
                boolean isHomeStackResizable) throws RemoteException {
        }

        @Override
        public void onAdjustedForImeChanged(boolean adjustedForIme, long animDuration)
                throws RemoteException {
        }

        @Override
        public void onDockSideChanged(int newDockSide)
                throws android.os.RemoteException {
        }
    }

}
