package com.safedk.android.utils;

import java.lang.reflect.Field;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Reads a field, declared by the object's class or any superclass, whatever its access.
     * Returns null when no such field can be read.
     */
    public static Object getReflectionFieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                Logger.e(TAG, "Failed to read field " + fieldName, e);
                return null;
            }
        }
        return null;
    }

    public static long toSeconds(long milliseconds) {
        return milliseconds / 1000;
    }
}
