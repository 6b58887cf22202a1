/*
 * Holds one sales record (outbound order, its returns, totals and member details) and moves it
 * between Android components through a Parcel. writeToParcel writes the fields in one fixed order,
 * and the Parcel constructor reads them back in that same order, so the two must always change
 * together. CREATOR is how Android rebuilds the object from its parcel.
 */
package com.rennemex.hangzhou.cooperative.mode

import android.os.Parcel
import android.os.Parcelable

/**
 * Amounts and counts are kept as strings, so nothing here parses or checks them; being a data
 * class, equality and copy cover all fifteen properties.
 */
data class SaleRecordMode(var total: String? = "",//总数
                          var orderNumber: String = "",//出库单号
                          var returnOrderNumber: String = "",//当前订单下的退货单号
                          var oldOrderNumber: String = "",
                          var createTime: String? = "",//办单时间
                          var outSingle: List<Product>? = emptyList(),//出库商品
                          var returnSingle: List<Product>? = emptyList(),//退货商品
                          var dealType: String? = "",//经营类型
                          var totalCount: String? = "",  //总数量 杆数
                          var totalIntegral: String? = "",  //总积分
                          var expTime: String? = "",  //有效期时间
                          var realPrice: String = "0.00",  //实付金额 包含退货金额
                          var memberName: String? = "",  //会员姓名
                          var memberPhone: String? = "",  //会员电话
                          var memberFlag: String? = "2"  //是否是会员 1是 2不是

) : Parcelable{
    /**
     * Reads by position only; the two product lists are rebuilt with Product.CREATOR, and a list
     * written as null comes back as null.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.createTypedArrayList(Product.CREATOR),
            source.createTypedArrayList(Product.CREATOR),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    /**
     * writeTypedList writes each Product through its own writeToParcel, or a null marker if the
     * list is null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(total)
        writeString(orderNumber)
        writeString(returnOrderNumber)
        writeString(oldOrderNumber)
        writeString(createTime)
        writeTypedList(outSingle)
        writeTypedList(returnSingle)
        writeString(dealType)
        writeString(totalCount)
        writeString(totalIntegral)
        writeString(expTime)
        writeString(realPrice)
        writeString(memberName)
        writeString(memberPhone)
        writeString(memberFlag)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SaleRecordMode> = object : Parcelable.Creator<SaleRecordMode> {
            override fun createFromParcel(source: Parcel): SaleRecordMode = SaleRecordMode(source)
            override fun newArray(size: Int): Array<SaleRecordMode?> = arrayOfNulls(size)
        }
    }
}
