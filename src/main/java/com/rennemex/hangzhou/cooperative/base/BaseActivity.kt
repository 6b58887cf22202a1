/*
 * Gives every screen a shared frame: the subclass view is wrapped inside the common activity_base
 * layout, which carries a toolbar, a divider line, light status bar styling and a bottom margin
 * when a navigation bar shows. Subclasses steer the setup by overriding isFullScreen, showToolbar,
 * isShowLine and usEvent, which setBaseView reads while it builds the frame. The toolbar helpers
 * look up views in that layout, so they only work after setBaseView has run. When usEvent returns
 * true, the activity is registered with EventBus in setBaseView and unregistered in onDestroy,
 * with events arriving at handleEvent. Starts and back presses go through AppManager and fixed
 * slide animations.
 */
package com.rennemex.hangzhou.cooperative.base

import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Intent

import com.base.velocity.base.BaseVActivity
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.rennemex.hangzhou.cooperative.AppManager
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.mode.User
import com.rennemex.hangzhou.cooperative.navigationBarIshow
import com.rennemex.hangzhou.cooperative.getVirtualBarHeight
import com.rennemex.hangzhou.cooperative.widget.IconView
import com.rennemex.hangzhou.cooperative.widget.LoadDialogMaker

import crossoverone.statuslib.StatusUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseActivity :  BaseVActivity(){

    var content: View?=null

    /**
     * Read once when the activity object is built, so later changes to the shared user do not show
     * up here.
     */
    val user: User? = com.rennemex.hangzhou.cooperative.user

    /**
     * The stored user as it is now, unlike user above.
     */
    val currentUser: User?
        get() = com.rennemex.hangzhou.cooperative.getUser()

    var mLayoutComplete: Boolean = false

    /**
     * Returning true makes setBaseView drop the title bar, set the fullscreen flags and keep the
     * navigation bar margin at 0.
     */
    open fun isFullScreen(): Boolean {
        return false
    }

    override fun setBaseView(view: View?) {

        // Window features must be requested before any content is set, so this has to come ahead
        // of super.setContentView.
        if (isFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
           window.setFlags(
               WindowManager.LayoutParams.FLAG_FULLSCREEN,
               WindowManager.LayoutParams.FLAG_FULLSCREEN
           )
        }

        // The shared activity_base frame is set as the real content; the subclass view is placed
        // inside root_layout at match_parent in both directions.
        super.setContentView(R.layout.activity_base)

        val parent = findViewById<LinearLayout>(R.id.root_layout)
        parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        StatusUtil.setUseStatusBarColor(this, resources.getColor(R.color.white))
        StatusUtil.setSystemStatus(
            this,
            true,
            true
        )//设置浅色主题+状态透明

        // The unregister in onDestroy asks usEvent again, so its answer must stay the same for the
        // whole life of the activity or the two calls will not pair up.
        if(usEvent()) EventBus.getDefault().register(this)


        // When a navigation bar is visible, root_layout gets a bottom margin of the bar height so
        // content does not sit under it, except in fullscreen where it stays 0; the cast requires
        // root_layout's params to be MarginLayoutParams.
        val isShow = navigationBarIshow(this)
        if(isShow){
             (findViewById<LinearLayout>(R.id.root_layout)
             ?.layoutParams as ViewGroup.MarginLayoutParams).let {
                 it.bottomMargin = if(isFullScreen()) 0 else getVirtualBarHeight(this)
             }
        }

        findViewById<Toolbar>(R.id.toolbar)?.run {
            visibility = if (!showToolbar()) View.GONE else View.VISIBLE
        }
        showLine(isShowLine())
    }

    protected fun hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            window.decorView.systemUiVisibility = visibility
        }
    }

    /**
     * Unlike setBaseView, this lookup is not null-safe, so the layout must contain a toolbar;
     * hiding the toolbar also hides the line, whatever isShowLine says.
     */
    override fun initToolbar() {
        findViewById<View>(R.id.toolbar).visibility = if (showToolbar()) View.VISIBLE else View.GONE
        if(!showToolbar()) showLine(false)
    }


    /**
     * 只显示标题的标题栏
     */
    fun setOnlyTitleBarStyle(title:String) {
        val bar = findViewById<Toolbar?>(R.id.toolbar)
        bar?.visibility = View.VISIBLE

        val actionBack: IconView = findViewById(R.id.iv_back)
        actionBack.visibility = View.GONE

        findViewById<TextView>(R.id.bar_title)
            .text = title

        // The title's params must be RelativeLayout.LayoutParams; they are assigned back below
        // because changing the margin on the object alone does not request a new layout.
        val params = findViewById<TextView>(R.id.bar_title).layoutParams as RelativeLayout.LayoutParams
        params.leftMargin = ConvertUtils.dp2px(0f)
        findViewById<TextView>(R.id.bar_title).layoutParams = params
    }

    /**
     * 设置右侧文字
     */
    fun setRightTextVisible(visible: Boolean) {
        findViewById<TextView>(R.id.tv_right)?.run {
            visibility = when (visible) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }
    }

    /**
     * A click handler is installed even when listener is null, and in that case a click does
     * nothing.
     */
    fun setRightText(text: String, listener: View.OnClickListener? = null) {
        setRightTextVisible(true)

        findViewById<TextView>(R.id.tv_right)?.run {
            this.text = text
        }
        findViewById<TextView>(R.id.tv_right)?.run {
            setOnClickListener { listener?.onClick(it) }
        }
    }


    /**
     * 设置Menu
     */
    fun setMenuVisible(visible: Boolean) {
        findViewById<IconView>(R.id.ic_menu)?.run {
            visibility = when (visible) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }
    }

    /**
     * As with setRightText, a null listener leaves a handler that ignores clicks.
     */
    protected fun setIcMenu(listener: View.OnClickListener?) {
        setMenuVisible(true)

        findViewById<IconView>(R.id.ic_menu)?.run {
            setOnClickListener { listener?.onClick(it) }
        }
    }

    protected fun setFullBarStyle(title: String) {
        findViewById<Toolbar?>(R.id.toolbar)?.run {
            visibility =  View.VISIBLE
        }
        findViewById<TextView>(R.id.bar_title).text = title

        // A null listener makes the back icon fall back to onBackPressed, so it closes through
        // AppManager with the exit animation.
        setBackListener(null)
    }


    fun showLine(isShow: Boolean){
        findViewById<View>(R.id.line)?.let {
            it.visibility = if(isShow) View.VISIBLE else View.GONE
        }
    }

    /**
     * The toolbar is made visible even when isShow is false; a null listener leaves any earlier
     * search click handler in place.
     */
    fun setTitleSearchVisibility(isShow: Boolean = false, listener: View.OnClickListener? = null) {
        findViewById<Toolbar?>(R.id.toolbar)?.run {
            visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.iv_search)?.run {
            visibility = when (isShow) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }

        listener?.let { searchListener ->
            findViewById<ImageView>(R.id.iv_search)?.run {
                setOnClickListener { searchListener.onClick(it) }
            }
        }
    }


    open fun isShowLine(): Boolean {
        return false
    }

    open fun showToolbar(): Boolean {
        return true
    }

    protected fun setBackListener(listener: View.OnClickListener?) {
        findViewById<IconView?>(R.id.iv_back)?.run {
            setOnClickListener {
                // The listener receives the iv_back view; with no listener the click goes to
                // onBackPressed.
                listener?.run{
                    this@run.onClick(this@BaseActivity.findViewById<IconView?>(R.id.iv_back))
                } ?: this@BaseActivity.onBackPressed()
            }
        }
    }


    /**
     * Subclasses overriding initData need to call super so the activity is added to AppManager.
     */
    override fun initData(savedInstanceState: Bundle?) {
        AppManager.getAppManager()?.addActivity(this)
    }

    override fun startActivity(intent: Intent) {
        // The slide animation is applied right after the start call, which is when
        // overridePendingTransition takes effect.
        super.startActivity(intent)
        defaultstartActivity()
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        defaultstartActivity()
    }

    override fun onBackPressed() {
        // Super is not called, so closing the screen relies on AppManager.finishActivity; the
        // reverse slide animation then follows.
        defaultFinishActivity()
    }

    fun defaultstartActivity() {
        overridePendingTransition(R.anim.from_right_in, R.anim.to_left_out)
    }

    fun defaultFinishActivity() {
        AppManager.getAppManager()?.finishActivity(this)
        overridePendingTransition(R.anim.from_left_in, R.anim.to_right_out)
    }

    open fun usEvent(): Boolean {
        return false
    }

    @Subscribe
    open fun handleEvent(event: BaseEventMode) {
    }

    override fun onDestroy() {
        if(usEvent())EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun showSuccess(message: String? = ""){
        // The toast view is shown first and its text set afterwards; this works because the same
        // view object is updated, and the !! throws if the layout lacks tv_message.
        val messageView = View.inflate(this, R.layout.toast_success, null).also { ToastUtils.make().show(it) }.run {
            findViewById<TextView>(R.id.tv_message)
        }
        messageView!!.text = message
    }

    fun showFailure(message: String? = ""){
        val messageView = View.inflate(this, R.layout.toast_failure, null).also { ToastUtils.make().show(it) }.run {
            findViewById<TextView>(R.id.tv_message)
        }
        // A null message sets null text, which the TextView shows as empty.
        messageView!!.text = message
    }

    /**
     * Shows the default loading text unless a message is given.
     */
    protected fun showProgress(message:String = "加载中..." ){
        LoadDialogMaker.showProgressDialog(this,message)
    }

}
