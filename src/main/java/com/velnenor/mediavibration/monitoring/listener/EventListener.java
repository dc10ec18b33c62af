/*
 * Base for listeners that forward named events to one Callback. register and unregister flip
 * mIsRegistered and return false when it is already in the requested state. Subclasses call them
 * first and stop on false. sendEvent delivers only while registered, so events raised after
 * unregister are dropped.
 */
package com.velnenor.mediavibration.monitoring.listener;

import android.content.Context;

import com.velnenor.mediavibration.util.LogUtil;

public abstract class EventListener {

    private static final String TAG = EventListener.class.getSimpleName();

    public interface Callback {
        public void onEvent(String event);
    }

    private boolean mIsRegistered;

    private Callback mCallback;

    /**
     * Only the callback is stored; the context is not kept.
     */
    public EventListener(Context context, Callback callback) {
        mCallback = callback;
    }

    public boolean register() {
        LogUtil.d("MediaVibration", TAG + ".register mIsRegistered=" + mIsRegistered);
        if (mIsRegistered) {
            return false;
        }

        mIsRegistered = true;
        return true;
    }

    public boolean unregister() {
        LogUtil.d("MediaVibration", TAG + ".unregister mIsRegistered=" + mIsRegistered);
        if (!mIsRegistered) {
            return false;
        }

        mIsRegistered = false;
        return true;
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }

    protected void sendEvent(String event) {
        if (mIsRegistered) {
            mCallback.onEvent(event);
        }
    }

}
