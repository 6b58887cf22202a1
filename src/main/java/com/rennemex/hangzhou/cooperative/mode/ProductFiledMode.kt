/*
 * Holds one product entry: its prices, stock identity, note, file URLs and a selected flag. It
 * flattens these into a Parcel so ProductDetailMode can carry lists of entries. The Parcel
 * constructor and writeToParcel must handle all eleven fields in the same order.
 */
package com.rennemex.hangzhou.cooperative.mode

import android.os.Parcel
import android.os.Parcelable

// 规格型号或者库存地址
data class ProductFiledMode(
        var productUnit: String?="",//stock单位
        var productModel: String?="",//stock/model 数量
        var productId: String?="",
        var productRetailPrice: String?="",
        var productMemberPrice: String?="",
        var stockId: String?="",
        var stockNumber: String?="",
        var stockName: String?="",
        var note: String?="",
        var fileUrl: List<String>?= emptyList(),
        var selected: Boolean=false
) : Parcelable {
    /**
     * Mirrors writeToParcel with nine strings, then the URL list, then the flag. Only the int 1
     * becomes true, and any other value, such as 0, becomes false.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.createStringArrayList(),
            1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(productUnit)
        writeString(productModel)
        writeString(productId)
        writeString(productRetailPrice)
        writeString(productMemberPrice)
        writeString(stockId)
        writeString(stockNumber)
        writeString(stockName)
        writeString(note)
        writeStringList(fileUrl)
        // Writes the flag as an int. A selected entry writes 1, which the constructor reads back
        // as true.
        writeInt((if (selected) 1 else 0))
    }

    companion object {
        /**
         * Needed as a static field so entries can be rebuilt inside ProductDetailMode's typed
         * lists.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProductFiledMode> = object : Parcelable.Creator<ProductFiledMode> {
            override fun createFromParcel(source: Parcel): ProductFiledMode = ProductFiledMode(source)
            override fun newArray(size: Int): Array<ProductFiledMode?> = arrayOfNulls(size)
        }
    }
}
