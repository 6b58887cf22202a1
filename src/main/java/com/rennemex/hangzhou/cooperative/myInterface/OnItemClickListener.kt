/*
 * Contract through which list adapters report the tapped row and its view.
 */
package com.rennemex.hangzhou.cooperative.myInterface

import android.view.View

/**
 * RecyclerView item 点击事件监听器
 *
 */
interface OnItemClickListener {
    fun onItemClick(position: Int, view: View)
}
