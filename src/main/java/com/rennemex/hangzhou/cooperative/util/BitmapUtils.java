/*
 * Provides two static bitmap helpers that keep no state. getSmallImage downsamples a photo file by
 * a power of two and saves it as a JPEG next to the original. convertViewToBitmap draws a view
 * onto a white bitmap of the view's size, measuring and laying it out first when it has no size
 * yet.
 */
package com.rennemex.hangzhou.cooperative.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /* 压缩后图片的最长边 */
    private static final int MAX_SIZE = 1280;
    /* JPEG 压缩质量 */
    private static final int QUALITY = 80;

    /**
     * 把图片压缩成一张较小的 JPEG, 存在原图旁边 (文件名后加 _small), 返回新图片路径;
     * 读不出或写不了时返回原路径
     */
    public static String getSmallImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills in the image size in options, without allocating any
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while one more halving would still leave the longest side at
        // MAX_SIZE or more. A 4000 px side gives sampleSize 2 and a 2000 px result, and any side
        // under 2560 px stays at 1. A file that cannot be read leaves outWidth at -1, so the loop
        // does not run.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A null bitmap means the file could not be decoded, so the original path is returned
        // unchanged.
        if (bitmap == null) {
            return path;
        }
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // With dot > 0, a name that starts with a dot is kept whole instead of becoming empty.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File small = new File(file.getParentFile(), name + "_small.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(small);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            return small.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            // The finally block recycles the bitmap and closes the stream on both the success path
            // and the error path.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把 view (可以是没有加到窗口上的) 画成一张白底图片
     */
    public static Bitmap convertViewToBitmap(View view) {
        // A view with no size yet is measured without constraints and laid out at its natural
        // size, because createBitmap needs a width and height above zero.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
