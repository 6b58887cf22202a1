/*
 * A cart line that is stored through Realm and can also be passed as a Parcelable. orderId is an
 * int; every other value is a non-null string defaulting to empty. Realm needs the open class and
 * the no-argument constructor. The full constructor sets every field, and the Parcel constructor
 * passes it the values in the order writeToParcel writes them.
 */
package com.rennemex.hangzhou.cooperative.mode

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject

/**
 * A line in the cart; the lines of a held order are stored under that order's orderId.
 */
open class PutProduct() : RealmObject(), Parcelable {
    var orderId: Int = 0
    var unitPrice: String = ""
    var deal_price: String = ""
    var productName: String = ""
    var productId: String = ""
    var quantity: String = ""
    var spec: String = ""
    var stockId: String = ""
    var company: String = ""

    constructor(orderId: Int, unitPrice: String, deal_price: String, productName: String, productId: String,
                quantity: String, spec: String, stockId: String, company: String) : this() {
        this.orderId = orderId
        this.unitPrice = unitPrice
        this.deal_price = deal_price
        this.productName = productName
        this.productId = productId
        this.quantity = quantity
        this.spec = spec
        this.stockId = stockId
        this.company = company
    }

    /**
     * Reads orderId as an int first, then the eight strings in the order they were written. The
     * parameters are non-null Strings, so a null read here throws. writeToParcel only ever writes
     * the non-null fields, so a parcel it produced reads back without trouble.
     */
    constructor(source: Parcel) : this(source.readInt(), source.readString(), source.readString(), source.readString(),
            source.readString(), source.readString(), source.readString(), source.readString(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(orderId)
        writeString(unitPrice)
        writeString(deal_price)
        writeString(productName)
        writeString(productId)
        writeString(quantity)
        writeString(spec)
        writeString(stockId)
        writeString(company)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PutProduct> = object : Parcelable.Creator<PutProduct> {
            override fun createFromParcel(source: Parcel): PutProduct = PutProduct(source)
            override fun newArray(size: Int): Array<PutProduct?> = arrayOfNulls(size)
        }
    }
}
