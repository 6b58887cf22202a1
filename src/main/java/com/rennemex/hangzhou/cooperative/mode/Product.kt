/*
 * Describes a sale or return line in which every value, quantity and price included, is an
 * optional string defaulting to empty. Parcelable lets the line be passed between screens. The
 * Parcel constructor and writeToParcel handle the seven properties in declaration order.
 */
package com.rennemex.hangzhou.cooperative.mode

import android.os.Parcel
import android.os.Parcelable

/**
 * One line of a sale (outOrReturn "0") or a return (outOrReturn "1").
 */
data class Product(var productName: String? = "",
                   var productModel: String? = "",//规格
                   var productAddress: String? = "",//产地
                   var productNumber: String? = "",//数量
                   var productPrice: String? = "",
                   var outOrReturn: String? = "",
                   var payType: String? = ""
) : Parcelable {
    /**
     * Reads in the same order that writeToParcel writes. A null from readString is accepted,
     * because every property is nullable.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(productName)
        writeString(productModel)
        writeString(productAddress)
        writeString(productNumber)
        writeString(productPrice)
        writeString(outOrReturn)
        writeString(payType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Product> = object : Parcelable.Creator<Product> {
            override fun createFromParcel(source: Parcel): Product = Product(source)
            override fun newArray(size: Int): Array<Product?> = arrayOfNulls(size)
        }
    }
}
