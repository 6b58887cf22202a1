// Stand-in for zhouwei's CustomPopWindow library: a builder around android.widget.PopupWindow
// showing a given view at wrap_content size.
package com.example.zhouwei.library;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CustomPopWindow {

    private final PopupWindow popupWindow;

    private CustomPopWindow(PopupWindowBuilder builder) {
        popupWindow = new PopupWindow(builder.view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, builder.focusable);
        // A background is needed for outside touches to dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(builder.outsideTouchable);
    }

    public CustomPopWindow showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
        return this;
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private View view;
        private boolean focusable = true;
        private boolean outsideTouchable = true;

        /**
         * The context is ignored here; the library's builder keeps it to inflate a view given by
         * layout id.
         */
        public PopupWindowBuilder(Context context) {
        }

        public PopupWindowBuilder setFocusable(boolean focusable) { this.focusable = focusable; return this; }

        public PopupWindowBuilder setOutsideTouchable(boolean touchable) { outsideTouchable = touchable; return this; }

        public PopupWindowBuilder setView(View view) { this.view = view; return this; }

        public CustomPopWindow create() {
            return new CustomPopWindow(this);
        }
    }
}
