/*
 * A Glide bitmap transformation that centre-crops the image to the requested size, then draws it
 * through a shader onto a pooled bitmap as a rounded rectangle, leaving the corners transparent.
 * The radius is converted from dp to pixels once, in the constructor, using the system display
 * density. Glide tells transformations apart by equals, hashCode and the disk-cache key, and all
 * three combine the fixed ID with that pixel radius, so instances with the same radius share
 * cached results.
 */
package com.rennemex.hangzhou.cooperative.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 图片圆角: 先居中裁剪到目标大小, 再把四个角切成圆角 (半径单位 dp, 默认 4dp)
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.rennemex.hangzhou.cooperative.widget.GlideRoundTransform";
    private int radius;

    public GlideRoundTransform(Context context) {
        this(context, 4);
    }

    public GlideRoundTransform(Context context, int dp) {
        // Example: 4dp at density 3 gives a 12 px radius.
        radius = Math.round(Resources.getSystem().getDisplayMetrics().density * dp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // Alpha is needed so the corners outside the rounded rectangle stay transparent.
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // Detaches the canvas from the result before it is returned.
        canvas.setBitmap(null);
        // The intermediate crop goes back to the pool only when centerCrop made a new bitmap; when
        // it returns the input unchanged, that bitmap is left for Glide to manage.
        if (source != toTransform) {
            pool.put(source);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return (ID + radius).hashCode();
    }
}
