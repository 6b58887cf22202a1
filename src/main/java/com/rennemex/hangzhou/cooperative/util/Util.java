package com.rennemex.hangzhou.cooperative.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.Utils;
import com.obreto.rennemex.cooperation.api.Constants;
import com.rennemex.hangzhou.cooperative.api.Extra;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Util {

    /**
     * Adds the system parameters every request carries: the time, the app key, the app version and
     * a signature over all parameters (MD5 of the sorted key=value pairs plus the app secret).
     */
    public static void addSysPara(HashMap<String, String> map) {
        map.put(Constants.INSTANCE.getTIMESTAMP(), String.valueOf(System.currentTimeMillis()));
        map.put(Constants.INSTANCE.getAPPKEY(), Extra.INSTANCE.getAPPKEY());
        map.put(Constants.INSTANCE.getVERSION(), AppUtils.getAppVersionName());
        map.remove(Constants.INSTANCE.getSIGN());
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        builder.append(Extra.INSTANCE.getAPPSECRET());
        map.put(Constants.INSTANCE.getSIGN(), EncryptUtils.encryptMD5ToString(builder.toString()));
    }

    /**
     * A file path for a picked image: the path of a file Uri, or a copy of the content in the cache.
     */
    public static String getFileRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
            return in != null && FileIOUtils.writeFileFromIS(file, in) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveImageToGallery(Bitmap bitmap) {
        MediaStore.Images.Media.insertImage(Utils.getApp().getContentResolver(), bitmap,
                "receipt_" + System.currentTimeMillis(), null);
    }
}
