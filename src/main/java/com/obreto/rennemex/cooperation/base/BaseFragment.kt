/*
 * Base for fragments that inflate the layout id a subclass supplies and call initData once the
 * view exists. When useEvent returns true, the fragment is registered with the default EventBus
 * while its view is created and unregistered when the view is destroyed, so registration follows
 * the view's lifecycle.
 */
package com.obreto.rennemex.cooperation.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.base.velocity.base.IView
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseFragment : Fragment(), IView {

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (useEvent()) {
            EventBus.getDefault().register(this)
        }
        // A layout id of zero or less is refused with a RuntimeException rather than returning no
        // view.
        if (getLayoutId()>0){
            return inflater.inflate(getLayoutId(), container, false)
        }else{
            throw RuntimeException("layoutId is 0")
        }
    }

    open fun needLoadMore(): Boolean {
        return false
    }

    open fun useEvent(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (useEvent()) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Gives every registered fragment at least one subscriber method, which EventBus requires at
     * register time; subclasses override it to react to events.
     */
    @Subscribe open fun handEvent(event: BaseEventMode) {}
}
