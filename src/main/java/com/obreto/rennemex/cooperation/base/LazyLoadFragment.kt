package com.obreto.rennemex.cooperation.base

import android.os.Bundle
import android.view.View

/**
 * Calls lazyLoad once, when the view exists and the fragment is first shown to the user.
 */
abstract class LazyLoadFragment : BaseFragment() {

    private var viewCreated = false
    private var loaded = false

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        tryLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        tryLoad()
    }

    private fun tryLoad() {
        if (viewCreated && userVisibleHint && !loaded) {
            loaded = true
            lazyLoad()
        }
    }

    abstract fun lazyLoad()
}
