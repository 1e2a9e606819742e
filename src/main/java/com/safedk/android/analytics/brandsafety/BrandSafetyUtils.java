package com.safedk.android.analytics.brandsafety;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.safedk.android.utils.SdksMapping;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Takes and judges banner screenshots, and reads addresses and names from toString values.
 */
public class BrandSafetyUtils {

    public static final String UNKNOWN_SDK = "unknown";
    /**
     * A screenshot whose most common colour fills this share of the samples or more is uniform.
     */
    private static final float UNIFORM_SCREENSHOT_RATIO = 0.98f;

    public enum AdType {
        BANNER,
        MEDIUMRECTANGLE,
        INTERSTITIAL
    }

    /**
     * The identity part of a View's toString ("pkg.Class{1a2b3c V.E...}") or of Object's
     * ("pkg.Class@1a2b3c"). The whole string when it has neither.
     */
    public static String getWebViewAddress(String viewToString) {
        int start = viewToString.indexOf('{');
        if (start < 0) {
            start = viewToString.lastIndexOf('@');
        }
        if (start < 0) {
            return viewToString;
        }
        int end = start + 1;
        while (end < viewToString.length() && Character.isLetterOrDigit(viewToString.charAt(end))) {
            end++;
        }
        return viewToString.substring(start + 1, end);
    }

    /**
     * The simple class name of an activity's toString ("pkg.MainActivity@1a2b3c"), with its
     * "@address" when withAddress is set.
     */
    public static String getActivityNamePart(String activityToString, boolean withAddress) {
        int at = activityToString.indexOf('@');
        String className = at >= 0 ? activityToString.substring(0, at) : activityToString;
        String name = className.substring(className.lastIndexOf('.') + 1);
        return withAddress && at >= 0 ? name + activityToString.substring(at) : name;
    }

    public static String getSdkPackage(String className) {
        String sdkPackage = SdksMapping.getSdkPackageByClassName(className);
        return sdkPackage == null ? UNKNOWN_SDK : sdkPackage;
    }

    /**
     * Draws the view into a bitmap whose larger side is at most maxDimension. Null when the view
     * has no size yet.
     */
    public static Bitmap takeScreenshot(View view, int maxDimension) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        float scale = Math.min(1f, (float) maxDimension / Math.max(width, height));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * MD5 of the bitmap's size and pixels, as hex.
     */
    public static String getHash(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer buffer = ByteBuffer.allocate(4 * (pixels.length + 2));
        buffer.putInt(width).putInt(height);
        buffer.asIntBuffer().put(pixels);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, md5.digest(buffer.array())));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Samples numberOfSamples pixels spread evenly over the bitmap and returns how many of them
     * have the most common colour.
     */
    public static int getMaxNumberOfIdenticalPixels(Bitmap bitmap, int numberOfSamples) {
        int width = bitmap.getWidth();
        long total = (long) width * bitmap.getHeight();
        Map<Integer, Integer> counts = new HashMap<>();
        int max = 0;
        for (int i = 0; i < numberOfSamples; i++) {
            long index = total * i / numberOfSamples;
            int color = bitmap.getPixel((int) (index % width), (int) (index / width));
            Integer count = counts.get(color);
            count = count == null ? 1 : count + 1;
            counts.put(color, count);
            max = Math.max(max, count);
        }
        return max;
    }

    public static boolean isScreenshotValid(int maxNumberOfIdenticalPixels, int numberOfSamples) {
        return maxNumberOfIdenticalPixels < numberOfSamples * UNIFORM_SCREENSHOT_RATIO;
    }
}
