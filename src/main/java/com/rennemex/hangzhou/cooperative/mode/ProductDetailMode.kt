/*
 * Carries one product's name, id, prices, quantity and four lists of ProductFiledMode entries
 * through a Parcel. The Parcel constructor must read fields in the same order writeToParcel writes
 * them, and CREATOR connects that constructor to the framework.
 */
package com.rennemex.hangzhou.cooperative.mode

import android.os.Parcel
import android.os.Parcelable

data class ProductDetailMode(
        var name: String?="",
        var productId: String?="",
        var price: String?="",
        var oriprice: String?="",
        var quantity: String?="",
        var productModel: MutableList<ProductFiledMode>,
        var model: MutableList<ProductFiledMode>,
        var stock: MutableList<ProductFiledMode>,
        var company: MutableList<ProductFiledMode>
) : Parcelable {
    /**
     * Reads the five strings first, then the four lists. Each list element is rebuilt through
     * ProductFiledMode.CREATOR, so reordering any read would shift every later field.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.createTypedArrayList(ProductFiledMode.CREATOR),
            source.createTypedArrayList(ProductFiledMode.CREATOR),
            source.createTypedArrayList(ProductFiledMode.CREATOR),
            source.createTypedArrayList(ProductFiledMode.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(productId)
        writeString(price)
        writeString(oriprice)
        writeString(quantity)
        // Each list is written as a count followed by each element's own writeToParcel output.
        writeTypedList(productModel)
        writeTypedList(model)
        writeTypedList(stock)
        writeTypedList(company)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductDetailMode> = object : Parcelable.Creator<ProductDetailMode> {
            override fun createFromParcel(source: Parcel): ProductDetailMode = ProductDetailMode(source)
            override fun newArray(size: Int): Array<ProductDetailMode?> = arrayOfNulls(size)
        }
    }
}
