package com.velnenor.mediavibration.util.reflection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.UserHandle;
import android.support.annotation.NonNull;

import com.velnenor.mediavibration.util.LogUtil;

import java.lang.reflect.Method;

/**
 * Wrapper class for Context. It's responsible for giving access to fields and methods
 * which are defined using @hide annotation.
 */
public class ContextHelper extends ReflectionUtil {

    /**
     * Each name must match a method declared directly on Context, with the exact parameter types
     * given at its call site.
     */
    private static final String METHOD_START_ACTIVITY_AS_USER = "startActivityAsUser";
    private static final String METHOD_START_SERVICE_AS_USER = "startServiceAsUser";
    private static final String METHOD_BIND_SERVICE_AS_USER = "bindServiceAsUser";
    private static final String METHOD_STOP_SERVICE_AS_USER = "stopServiceAsUser";

    /**
     * Method to get access to the startActivityAsUser method in the Context class.
     *
     * @param context The context from which the method will be invoked
     * @param intent Activity intent
     * @param user user handle of the current user
     */
    public static void startActivityAsUser(@NonNull Context context, Intent intent, UserHandle user){
        Method startActivityAsUser;
        try {
            // The method is found on Context itself and invoked on the given context, so the call
            // dispatches to that context's own implementation.
            startActivityAsUser = getMethod(Context.class, METHOD_START_ACTIVITY_AS_USER,
                    new Class[]{Intent.class, UserHandle.class});
            invokeMethod(startActivityAsUser, context, intent, user);
        } catch (IllegalArgumentException e) {
            LogUtil.e("MediaVibration", "Error accessing method: " + METHOD_START_ACTIVITY_AS_USER);
            throw e;
        }
    }

    /**
     * Method to get access to the startServiceAsUser method in the Context class.
     *
     * @param context The context from which the method will be invoked
     * @param service Service intent
     * @param user user handle of the current user
     * @return the name of the service class, null if it did not start it
     */
    public static ComponentName startServiceAsUser (@NonNull Context context,
            Intent service, UserHandle user){
        ComponentName componentName;
        Method startServiceAsUser;
        try {
            startServiceAsUser = getMethod(Context.class, METHOD_START_SERVICE_AS_USER,
                    new Class[]{Intent.class, UserHandle.class});
            // Null means the service was not started.
            componentName = (ComponentName) invokeMethod(startServiceAsUser, context, service, user);
            return componentName;
        } catch (IllegalArgumentException e) {
            LogUtil.e("MediaVibration", "Error accessing method: " + METHOD_START_SERVICE_AS_USER);
            throw e;
        }
    }

    /**
     * Method to get access to the bindServiceAsUser method in the Context class.
     *
     * @param context The context from which the method will be invoked
     * @param service Service intent
     * @param conn ServiceConnection callback of the current service
     * @param flags Alters the way the service is bound
     * @param user user handle of the current user
     * @return true in case of success
     */
    public static boolean bindServiceAsUser (Context context,
            Intent service, ServiceConnection conn, int flags, UserHandle user){
        Boolean isState;
        Method bindServiceAsUser;
        try {
            bindServiceAsUser = getMethod(Context.class, METHOD_BIND_SERVICE_AS_USER,
                    new Class[]{Intent.class, ServiceConnection.class, int.class, UserHandle.class});
            // The boxed result is unboxed on return.
            isState = (Boolean) invokeMethod(bindServiceAsUser, context, service, conn, flags, user);
            return isState;
        } catch (IllegalArgumentException e) {
            LogUtil.e("MediaVibration", e, "Error accessing method: " + METHOD_BIND_SERVICE_AS_USER);
            throw e;
        }
    }

    /**
     * Method to get access to the stopServiceAsUser method in the Context class.
     *
     * @param context The context from which the method will be invoked
     * @param service Service intent
     * @param user user handle of the current user
     * @return Return true if the given Service class was found and stopped
     */
    public static boolean stopServiceAsUser (Context context, Intent service, UserHandle user){
        Boolean isState;
        Method stopServiceAsUser;
        try {
            stopServiceAsUser = getMethod(Context.class, METHOD_STOP_SERVICE_AS_USER,
                    new Class[]{Intent.class, UserHandle.class});
            isState = (Boolean) invokeMethod(stopServiceAsUser, context, service, user);
            return isState;
        } catch (IllegalArgumentException e) {
            LogUtil.e("MediaVibration", e,"Error accessing method: " + METHOD_STOP_SERVICE_AS_USER);
            throw e;
        }
    }

}
