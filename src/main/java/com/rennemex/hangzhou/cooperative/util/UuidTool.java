/*
 * Gives the device a stable identifier: a random UUID is made on the first call and stored in
 * SharedPreferences, and every later call reads it back.
 */
package com.rennemex.hangzhou.cooperative.util;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

import java.util.UUID;

/**
 * 本机唯一识别码: 第一次生成后保存, 之后每次返回同一个
 */
public class UuidTool {
    private static final String KEY_UDID = "udid";

    /**
     * Synchronized so two first calls cannot each make and store a different id.
     */
    public static synchronized String getUDID() {
        String udid = SPUtils.getInstance().getString(KEY_UDID, "");
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString();
            SPUtils.getInstance().put(KEY_UDID, udid, true);
        }
        return udid;
    }
}
