/*
 * Carries a person's ID card data across Android components as a Parcelable, with five required
 * strings followed by four optional ones. writeToParcel writes the nine fields in declaration
 * order, and the Parcel constructor reads them back in that same order, so any reordering on one
 * side breaks the round trip.
 */
package com.rennemex.hangzhou.cooperative.mode

import android.os.Parcel
import android.os.Parcelable

data class IDCardInfo(
    var name: String,
    var sex: String,
    var id: String,
    var faceRealName: String,
    var backRealName: String,
    var industry: String? = "",
    var scale: String? = "",
    var unit: String? = "",
    var applyPhoto: String? = ""
):Parcelable{
    /**
     * The first five reads use !!, so a null in any of those positions throws
     * NullPointerException; the last four may be null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(sex)
        dest.writeString(id)
        dest.writeString(faceRealName)
        dest.writeString(backRealName)
        dest.writeString(industry)
        dest.writeString(scale)
        dest.writeString(unit)
        dest.writeString(applyPhoto)


    }

    override fun describeContents(): Int {

        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IDCardInfo> = object : Parcelable.Creator<IDCardInfo> {
            override fun createFromParcel(source: Parcel): IDCardInfo = IDCardInfo(source)
            override fun newArray(size: Int): Array<IDCardInfo?> = arrayOfNulls(size)
        }
    }
}
