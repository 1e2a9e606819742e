package com.safedk.android.utils;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The SDKs SafeDK knows, by package, each with its SDK id (a name-based UUID of the package).
 */
public class SdksMapping {

    private static final String[] KNOWN_SDK_PACKAGES = {
            "com.chartboost",
            "com.google.firebase",
            "com.millennialmedia",
            "com.smaato",
            "com.startapp",
            "com.vungle"
    };

    private static final Map<String, String> sdkUUIDsByPackage = new TreeMap<>();

    static {
        for (String sdkPackage : KNOWN_SDK_PACKAGES) {
            sdkUUIDsByPackage.put(sdkPackage, UUID.nameUUIDFromBytes(sdkPackage.getBytes()).toString());
        }
    }

    /**
     * The SDK package a class or package name belongs to, or null when it is no known SDK's.
     */
    public static String getSdkPackageByClassName(String className) {
        if (className != null) {
            for (String sdkPackage : sdkUUIDsByPackage.keySet()) {
                if (className.equals(sdkPackage) || className.startsWith(sdkPackage + ".")) {
                    return sdkPackage;
                }
            }
        }
        return null;
    }

    /**
     * Null when the package (or the SDK it belongs to) is unknown.
     */
    public static String getSdkUUIDByPackage(String packageName) {
        String sdkPackage = getSdkPackageByClassName(packageName);
        return sdkPackage == null ? null : sdkUUIDsByPackage.get(sdkPackage);
    }
}
