// Stand-in for crossoverone's statuslib StatusUtil: sets the status bar colour and its
// transparent / dark-icon flags on the activity's window.
package crossoverone.statuslib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusUtil {

    public static void setUseStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < 21) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** transparent: clear the bar colour; darkIcons: dark status bar text and icons for a light bar. */
    public static void setSystemStatus(Activity activity, boolean transparent, boolean darkIcons) {
        if (Build.VERSION.SDK_INT < 21) return;
        Window window = activity.getWindow();
        if (transparent) window.setStatusBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT < 23) return;
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkIcons) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
