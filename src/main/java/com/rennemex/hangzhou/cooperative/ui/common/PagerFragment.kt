/*
 * Shows a scrolling list of regions whose pid matches a given parent id, loaded from a shared
 * Realm instance. The hosting RegionSelectActivity is captured in onAttach and is then used in two
 * places: refresh reads its mRegion to highlight one row, and row clicks are passed to its
 * openNewPage. The fragment and its RegionAdapter share a single mData list, so initView and
 * refresh only change that list or select_id and then ask the adapter to redraw.
 */
package com.rennemex.hangzhou.cooperative.ui.common

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rennemex.hangzhou.cooperative.MyApplication
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.mode.RegionBean
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

import io.realm.Realm

/**
 * tag becomes lever, which picks the mRegion field used for highlighting: 1 is province, 2 is city
 * and 3 is region.
 */
class PagerFragment(
        tag: Int = 0
): Fragment() {

    private var lever: Int = 0

    private lateinit var activity: RegionSelectActivity

    companion object {
        /**
         * This one Realm is shared by every PagerFragment and is opened the first time the
         * companion is accessed.
         */
        val mRealm: Realm = Realm.getInstance(MyApplication.config)
    }

    override fun onAttach(context: Activity) {
        super.onAttach(context)
        // The cast means that any other host activity fails here.
        activity = context as RegionSelectActivity
    }

    /**
     * With lever 2, for example, the row whose id equals activity.mRegion.city is highlighted; any
     * other lever keeps the old select_id but still redraws.
     */
    fun refresh() {
        when (lever) {
            1 -> {
                mAdapter.select_id = activity.mRegion.province
            }
            2 -> {
                mAdapter.select_id = activity.mRegion.city
            }
            3 -> {
                mAdapter.select_id = activity.mRegion.region
            }
        }
        mAdapter.notifyDataSetChanged()
    }
    init {
        lever = tag
    }
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_pager, null)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The new adapter wraps the same mData, so rows loaded by initView before the view existed
        // still appear.
        mAdapter = RegionAdapter(mData)
        getView()!!.findViewById<RecyclerView>(R.id.rv_region).layoutManager =  LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        getView()!!.findViewById<RecyclerView>(R.id.rv_region).adapter = mAdapter
        mAdapter.setListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                activity.openNewPage(mData[position].id,mData[position].name,mData[position].level)
            }
        })
    }

    private val mData = ArrayList<RegionBean>()
    private var mAdapter = RegionAdapter(mData)

    fun initView(pId: String) {
        mData.clear()
        val results = mRealm.where(RegionBean::class.java).equalTo("pid", pId).findAll()
        // copyFromRealm fills the list with detached copies; if no rows match, the list is left
        // empty.
        mData.addAll(mRealm.copyFromRealm(results))
        mAdapter.notifyDataSetChanged()
    }

    // RegionAdapter
    inner class RegionAdapter(mData: ArrayList<RegionBean>) : BaseQuickAdapter<RegionBean, BaseViewHolder>(R.layout.item_region,mData) {
        var mMyItemClickListener: OnItemClickListener? = null
        var select_id: String = ""

        override fun convert(helper: BaseViewHolder?, item: RegionBean) {
            val tvName: TextView? = helper?.getView(R.id.tv_name)
            // Both states are set on every bind because recycled row views keep whatever state
            // they had before.
            if (select_id == item.id) {
                tvName?.isSelected = true
                helper?.setVisible(R.id.iv_select, true)
            } else {
                tvName?.isSelected = false
                helper?.setVisible(R.id.iv_select, false)
            }
            helper?.setText(R.id.tv_name,item.name)

            helper?.itemView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The position is read when the click happens, not when the row was bound.
                    mMyItemClickListener?.onItemClick(helper.adapterPosition, view)
                }
            })
        }

        fun setListener(listener: OnItemClickListener) {
            mMyItemClickListener = listener
        }
    }
}
