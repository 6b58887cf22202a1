package com.rennemex.hangzhou.cooperative.mode

open class BaseEventMode(var vtag:Int) {

    /**
     * Each code must stay distinct from the others; 10 to 15 and 26 to 31 are unused.
     */
    companion object {
        val COUNTTIME = 1//倒计时
        val INDUSTRYMODE= 2//铲平一体机业态选择
        val MODE = 3//员工提成依据选择
        val FINSH  = 4//账户默认登录选择
        val OPERATOR = 5//选择化肥经营范围
        val INVESTMENTWAYS = 6//选择投资方式
        val BASEMONEY = 7//选择保底期限
        val REFRESH_APPLY_STATUS = 8//刷新申请状态
        val REFRESH_NEWS = 9  //刷新消息
        val REGISTER_SUCCESS = 16  //注册成功
        val SALEALL = 17  //成功下单
        val REFRESH_REGION_SELECT_CHANGE  = 18 //区域选择发生变化
        val SHOP_CAR_ADD = 19  //购物车中添加成功  从而改变购物车中数量 同时可以通知 其他数量 比如  收银台的购物车数量变化
        val PUT_ORDER = 20 //提交订单
        val SHOP_EDITOR = 21 //编辑购物车
        val CHANGE_CARD = 22
        val ETHNIC_SELECT = 23 //配方中选择土类
        val BLUTOOTH_PRINT_COMPLETE = 24//蓝牙打印完成
        val BLUTOOTH_PRINT = 25 //蓝牙打印点击
        val ADD_SUB = 32 //商品增加或减少
    }

    /**
     * Read-only view that always returns vtag, so reassigning vtag changes it.
     */
    val tag :Int
        get() = vtag
    var ob:Any? = null

    /**
     * Attaches a payload; with the primary constructor ob stays null.
     */
    constructor(tag: Int, data: Any) : this(tag) {
        ob = data
    }
}
