// Stand-in for the Tencent Youtu SDK's Base64Util: standard Base64 without line breaks.
package com.youtu.sign;

import android.util.Base64;

public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
