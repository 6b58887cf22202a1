/*
 * Reads the device brand and model from system properties, treats a brand of exactly "SUNMI" as
 * the one case that supports printing, and reports the default display's width and height in
 * pixels.
 */
package com.rennemex.hangzhou.cooperative.util;

import android.content.Context;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtil {

    private DeviceUtil() {
    }


    public static String getBrand() {
        return SystemProperties.get("ro.product.brand");
    }

    public static String getModel() {
        return SystemProperties.get("ro.product.model");
    }

    /**
     * 是否支持打印
     */
    public static boolean isSupportPrint() {
        if (isSUNMI()) {
            return true;
        }
        return false;
    }

    /**
     * 是否商米设备
     */
    public static boolean isSUNMI() {
        // The comparison is case-sensitive, so any other spelling of the brand returns false.
        if (getBrand().equals("SUNMI")) {
            return true;
        }
        return false;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreecWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Both size methods fill a new DisplayMetrics from the default display on each call; the
        // values are raw pixels, not dp.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreecHeight(Context ctx) {
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

}
