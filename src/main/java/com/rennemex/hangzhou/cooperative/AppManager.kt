package com.rennemex.hangzhou.cooperative

import android.app.Activity
import java.util.Stack

/**
 * The stack of open screens; BaseActivity adds each one in initData and finishes it through here.
 */
class AppManager private constructor() {

    private val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * Finishes the screen on top of the stack.
     */
    fun finishActivity() {
        if (activityStack.isNotEmpty()) finishActivity(activityStack.lastElement())
    }

    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            activityStack.remove(activity)
            activity.finish()
        }
    }

    companion object {
        private val instance = AppManager()

        @JvmStatic
        fun getAppManager(): AppManager? = instance
    }
}
