// Stand-in for the Easemob (hyphenate) SDK's DensityUtil: dp to px with the display density.
package com.hyphenate.util;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
