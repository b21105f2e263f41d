/*
 * Static helpers around the device: logDisplayMetrics reads the default display's metrics once
 * into a shared static field, and the width, height and density getters read that same field, so
 * they return 0 until logDisplayMetrics has run. vibrate caches the system vibrator,
 * sendFinishBroadcast sends a fixed action string, Logger writes to the platform log, and
 * calcScale derives an integer scale from a view's size.
 */
package com.velroria.homeguard.libs;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class DeviceUtils {
    /**
     * Filled on the first logDisplayMetrics call and kept for the process; later calls reuse it,
     * so later display changes are not picked up.
     */
    private static DisplayMetrics displayMetrics;
    private static Vibrator vibrator;

    public static void logDisplayMetrics(WindowManager wm) {
        if (DeviceUtils.displayMetrics == null) {
            DeviceUtils.displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(DeviceUtils.displayMetrics);
        }

        Logger.debug("      density : " + DeviceUtils.displayMetrics.density + "\n" +
            "   densityDpi : " + DeviceUtils.displayMetrics.densityDpi + "\n" +
            "  heightPixel : " + DeviceUtils.displayMetrics.heightPixels + "\n" + 
            "   widthPixel : " + DeviceUtils.displayMetrics.widthPixels + "\n" +
            "scaledDensity : " + DeviceUtils.displayMetrics.scaledDensity +"\n" +
            "         xdpi : " + DeviceUtils.displayMetrics.xdpi + "\n" +
            "         ydpi : " + DeviceUtils.displayMetrics.ydpi);
    }

    public static int getScreenWidth() {
        return DeviceUtils.displayMetrics != null ? DeviceUtils.displayMetrics.widthPixels: 0;
    }

    public static int getScreenHeight() {
        return DeviceUtils.displayMetrics != null ? DeviceUtils.displayMetrics.heightPixels: 0;        
    }

    public static float getScreenDensity() {
        return DeviceUtils.displayMetrics != null ? DeviceUtils.displayMetrics.density: 0;                
    }

    public static void vibrate(Context context, long duration) {
        // Cached from the first context passed in; contexts given on later calls are not used to
        // look it up again.
        if (vibrator == null) {
            vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(duration);
    }

    public static void sendFinishBroadcast(Context context) {
        Intent intent = new Intent("com.velroria.homeguard.ACTION_FINISH");
        context.sendBroadcast(intent);
    }

    public static class Logger {
        /**
         * Has an empty body, so debug messages, including the logDisplayMetrics output, are
         * discarded; info and error go to the platform log under the HomeGuard tag.
         */
        public static void debug(String message) {
        }

        public static void info(String message) {
            Log.i("HomeGuard", message);
        }

        public static void error(String message) {
            Log.e("HomeGuard", message);
        }
    }

    public static int calcScale(View view, int displayWidth, int displayHeight) {
        int h = view.getHeight();
        int w = view.getWidth();
        // Counts how many views fit along the shorter display side: height divided by h in
        // landscape, width divided by w otherwise; a zero width or height throws
        // ArithmeticException.
        int fitCount = displayWidth > displayHeight ? (displayHeight / h) : (displayWidth / w); 
        // Example: a 1080x1920 portrait display and a 200-wide view give 1080 / 200 = 5, returned
        // as 7; a view wider than the display gives 0, returned as 1.
        return fitCount >= 1 ? fitCount + 2 : 1;
    }
}
