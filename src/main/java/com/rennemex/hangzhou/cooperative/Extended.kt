package com.rennemex.hangzhou.cooperative

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.Window

/**
 * True when the window's content stops above a soft navigation bar.
 */
fun isNavigationBarShow(context: Context, window: Window): Boolean {
    val content = window.decorView.findViewById<View>(android.R.id.content) ?: return false
    return getVirtualBarHeight(context) > 0 && window.decorView.height - content.bottom > 0
}

fun navigationBarIshow(activity: Activity): Boolean = isNavigationBarShow(activity, activity.window)

/**
 * Height of the soft navigation bar in px, 0 where the device has none.
 */
fun getVirtualBarHeight(context: Context): Int {
    val resources = context.resources
    if (!resources.getBoolean(resources.getIdentifier("config_showNavigationBar", "bool", "android"))) return 0
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}
