package com.velnenor.mediavibration.util.reflection;

import android.os.UserHandle;
import android.support.annotation.NonNull;

import com.velnenor.mediavibration.util.LogUtil;

import java.lang.reflect.Method;

/**
 * Wrapper class for UserHandle. It's responsible for giving access to fields and methods
 * which are defined using @hide annotation.
 */
public class UserHandleHelper extends ReflectionUtil {

    private static final String FIELD_OWNER = "OWNER";
    private static final String FIELD_USER_OWNER = "USER_OWNER";
    private static final String METHOD_MYUSERID = "myUserId";
    private static final String METHOD_GET_IDENTIFIER = "getIdentifier";

    // The user that represents the owner of the device.
    public static final UserHandle OWNER = getOwner();

    /**
     * Both constants are read when the class is first loaded, OWNER first. If either lookup
     * throws, class initialisation fails with ExceptionInInitializerError, and every later use of
     * this class fails too.
     */
    public static final int USER_OWNER = getUserOwner();

    /**
     * Getter for the OWNER field of UserHandle.
     *
     * @return The UserHandle of the owner of the device.
     */
    private static UserHandle getOwner() {
        UserHandle ownerHandle;
        try {
            // Static field, so no instance is passed.
            ownerHandle = (UserHandle) getField(
                    UserHandle.class,
                    FIELD_OWNER,
                    null
            );
            return ownerHandle;
        } catch (IllegalArgumentException e) {
            LogUtil.e("MediaVibration", "Error accessing field: " + FIELD_OWNER);
            throw e;
        }
    }

    /**
     * Getter for the USER_OWNER field of UserHandle.
     *
     * @return The identifier of the user representing the owner of the device.
     */
    private static int getUserOwner() {
        int userIdentifier;
        try {
            // The boxed Integer is unboxed on return.
            userIdentifier = (Integer) getField(
                    UserHandle.class,
                    FIELD_USER_OWNER,
                    null
            );
            return userIdentifier;
        } catch (IllegalArgumentException e) {
            LogUtil.e("MediaVibration", "Error accessing field: " + FIELD_USER_OWNER);
            throw e;
        }
    }

    /**
     * Get an instance of UserHandle
     *
     * @return A UserHandle object.
     */
    public static UserHandle getUserHandle(int userId) {
        UserHandle userHandle;
        try {
            // Builds the handle through the public int constructor. getInstanceUserHandle does the
            // same.
            userHandle = (UserHandle) getInstance(
                    UserHandle.class,
                    new Class[] {int.class},
                    userId
            );
            return userHandle;
        } catch (IllegalArgumentException e) {
            LogUtil.e("MediaVibration", "Error accessing constructor " + UserHandle.class.getSimpleName());
            throw e;
        }
    }

    /**
     * Returns the user id associated with this application.
     *
     * @return user id associated with this application.
     */
    public static int myUserId() {
        int userId;
        Method method;
        try {
            // myUserId is static, so it is invoked with a null receiver.
            method = getMethod(UserHandle.class, METHOD_MYUSERID, null);
            userId = (Integer) invokeMethod(method, null);
            return userId;
        } catch (IllegalArgumentException e) {
            LogUtil.e("MediaVibration", "Error accessing method: " + METHOD_MYUSERID);
            throw e;
        }
    }

    /**
     * Get the integer identifier of this UserHandle.
     *
     * @return The unique integer identifier of this user.
     */
    public static int getIdentifier(@NonNull UserHandle userHandle) {
        int userId;
        Method method;
        try {
            // getIdentifier is an instance method, so userHandle is the receiver.
            method = getMethod(UserHandle.class, METHOD_GET_IDENTIFIER, null);
            userId = (Integer) invokeMethod(method, userHandle);
            return userId;
        } catch (IllegalArgumentException e) {
            LogUtil.e("MediaVibration", "Error accessing method: " + METHOD_GET_IDENTIFIER);
            throw e;
        }
    }

    /**
     * Get an instance of UserHandle from a profile ID.
     *
     * @return UserHandle object.
     */
    public static UserHandle getInstanceUserHandle(int profileId) {
        UserHandle instance;
        try {
            instance = (UserHandle) ReflectionUtil.getInstance(
                    UserHandle.class,
                    new Class[] {int.class},
                    profileId
            );
            return instance;
        } catch (IllegalArgumentException e) {
            LogUtil.e("MediaVibration", e, "Error getting instance of UserHandle: ");
            throw e;
        }
    }
}
