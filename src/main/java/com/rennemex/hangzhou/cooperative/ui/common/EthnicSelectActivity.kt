/*
 * Lets the user pick an ethnic group from a fixed in-memory list. The value passed in the intent
 * is looked up to preselect a row. Tapping a row posts an ETHNIC_SELECT event carrying that name
 * on the default EventBus and closes the screen. MyAdapter keeps the index of the marked row in
 * position and shows the check icon only on that row.
 */
package com.rennemex.hangzhou.cooperative.ui.common

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.rennemex.hangzhou.cooperative.R
import com.rennemex.hangzhou.cooperative.api.Extra
import com.rennemex.hangzhou.cooperative.base.BaseActivity
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener

import org.greenrobot.eventbus.EventBus

class EthnicSelectActivity : BaseActivity(){

    val list=listOf("汉族","蒙古族","满族","朝鲜族","赫哲族","达斡尔族","鄂温克族","鄂伦春族","回族","东乡族","土族","撒拉族","保安族","裕固族","维吾尔族","哈萨克族", "柯尔克孜族", "锡伯族", "塔吉克族", "乌孜别克族", "俄罗斯族", "塔塔尔族", "藏族", "门巴族", "珞巴族", "羌族", "彝族",  "白族", "哈尼族", "傣族", "僳僳族", "佤族", "拉祜族", "纳西族", "景颇族", "布朗族", "阿昌族", "普米族", "怒族","德昂族","独龙族","基诺族","苗族", "布依族", "侗族","水族","仫佬族","壮族","瑶族", "仡佬族", "毛南族", "京族","土家族","黎族", "畲族", "高山族")
    var adapter:MyAdapter?=null

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setFullBarStyle("民族选择")
        initView()
    }

    private fun initView() {
        val ethnic=intent.getStringExtra(Extra.STRING)
        findViewById<RecyclerView>(R.id.recycleView).layoutManager=LinearLayoutManager(this)
        adapter= MyAdapter(list)
        findViewById<RecyclerView>(R.id.recycleView).adapter=adapter
        // indexOf finds the same first match, so a passed value of 回族 gives position 8. A value
        // not in the list leaves position at -1, so no row is checked.
        list.firstOrNull { it == ethnic }?.also { adapter?.position=list.indexOf(it) }
        adapter?.setListener(object : OnItemClickListener{
            override fun onItemClick(position: Int, view: View) {
                EventBus.getDefault().post(BaseEventMode(BaseEventMode.ETHNIC_SELECT,list[position]))
                defaultFinishActivity()
            }
        })
    }

    override fun getLayoutId():Int {
        return R.layout.activity_list_select
    }

    override fun isShowLine():Boolean {
        return true
    }

    class MyAdapter (var list:List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select,list){
        /**
         * -1 means no row is marked; convert compares this value with each row's adapterPosition.
         */
        var position=-1
        private var listener: OnItemClickListener? = null
        fun setListener(listener: OnItemClickListener?) { this.listener = listener }

        override fun convert(helper: BaseViewHolder, item: String) {
            (helper.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin=
                    if (helper.adapterPosition==0)DensityUtil.dp2px(10F) else 0
            helper.setText(R.id.tv_name,item)
            helper.setVisible(R.id.ic_choose,position==helper.adapterPosition)
            helper.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // The listener is told first; after that the new position is stored and the
                    // list is redrawn to move the check icon.
                    listener?.onItemClick(helper.adapterPosition,view!!)
                    position=helper.adapterPosition
                    notifyDataSetChanged()
                }

            })
        }

    }
}
