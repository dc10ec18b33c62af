package com.velnenor.mediavibration.util.reflection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base class of the reflection helpers. Reflection failures are rethrown as
 * IllegalArgumentException.
 */
public class ReflectionUtil {

    /**
     * Main method to get access to the private methods in all the others classes.
     * Must be called from child classes.
     *
     * @param classReflect Class
     * @param methodName Method name
     * @param paramTypes Parameters that must be called with the method
     * @return Reflection method
     */
    @NonNull
    protected static Method getMethod(@NonNull Class<?> classReflect, @NonNull String methodName,
            @Nullable Class<?>[] paramTypes) {
        try {
            // getDeclaredMethod sees only methods declared on classReflect itself, not inherited
            // ones. A null paramTypes means no parameters.
            Method method = classReflect.getDeclaredMethod(methodName, paramTypes);
            // Needed to call methods that are not public.
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e.getMessage(),e);
        }
    }

    /**
     * Main method to get access to the private fields in all the others classes.
     * Must be called from child classes.
     *
     * @param classReflect Class
     * @param fieldName Field name
     * @param callingObject Instance holding the field, null for static fields.
     * @return Reflection field object
     */
    @NonNull
    public static Object getField(@NonNull Class<?> classReflect, @NonNull String fieldName,
            @Nullable Object callingObject) {
        try {
            Field field = classReflect.getDeclaredField(fieldName);
            field.setAccessible(true);
            // A null callingObject reads a static field. Primitive values come back boxed.
            return field.get(callingObject);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException(e.getMessage(),e);
        }
    }

    /**
     * Main method to get access to the public constructors in all the others classes.
     * Must be called from child classes.
     *
     * @param classReflect Class
     * @param constructorParams Parameter types of the constructor
     * @param methodParams Parameters that must be passed to the constructor
     * @return Instance of the object.
     */
    protected static Object getInstance(@NonNull Class<?> classReflect,
            @Nullable Class<?>[] constructorParams, Object... methodParams) {
        Object object;
        try {
            // Unlike getMethod and getField, only public constructors are found here.
            Constructor<?> c  = classReflect.getConstructor(constructorParams);
            object = c.newInstance(methodParams);
        } catch (InstantiationException
                | IllegalAccessException
                | NoSuchMethodException
                | InvocationTargetException e) {
            throw new IllegalArgumentException(e.getMessage(),e);
        }
        return object;
    }

    /**
     * Main method to get access to all the others classes.
     * Must be called from child classes when some method is accessed
     *
     * @param methodInstance Method accessed
     * @param callingObject Instance of the class in which the method is called.
     * @param methodParams Parameters that must be passed with the method to be invoked
     * @return Result of the execution of the invoked method
     */
    @Nullable
    protected static Object invokeMethod(@NonNull Method methodInstance,
            @Nullable Object callingObject, Object... methodParams) {
        try {
            // Pass a null callingObject for static methods.
            return methodInstance.invoke(callingObject, methodParams);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // An exception thrown by the invoked method arrives wrapped twice, so the original is
            // at getCause().getCause().
            throw new IllegalArgumentException(e.getMessage(),e);
        }
    }

}
