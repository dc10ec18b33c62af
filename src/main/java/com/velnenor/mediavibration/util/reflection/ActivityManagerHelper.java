package com.velnenor.mediavibration.util.reflection;

import android.app.ActivityManager;

import com.velnenor.mediavibration.util.LogUtil;

import java.lang.reflect.Method;

/**
 * Wrapper class for ActivityManager. It's responsible for giving access to fields and methods
 * which are defined using @hide annotation.
 */
public class ActivityManagerHelper extends ReflectionUtil {

    private static final String METHOD_GET_CURRENT_USER = "getCurrentUser";

    /**
     * Get the current user in Android
     *
     * @return The identifier of the current user.
     */
    public static int getCurrentUser() {
        // getCurrentUser is static on ActivityManager, so it is looked up with no parameter types
        // and invoked with a null receiver. Any failure is logged and rethrown.
        Method getCurrentUser;
        try {
            getCurrentUser = getMethod(
                    ActivityManager.class,
                    METHOD_GET_CURRENT_USER,
                    null);
            return (Integer) invokeMethod(
                    getCurrentUser,
                    null);
        } catch (IllegalArgumentException e) {
            LogUtil.e("MediaVibration", "Error accessing method: " + METHOD_GET_CURRENT_USER);
            throw e;
        }
    }
}
