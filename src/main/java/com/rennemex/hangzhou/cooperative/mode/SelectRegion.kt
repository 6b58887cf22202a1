/*
 * Holds a province, city and region selection, each as a code plus a display name, and makes it
 * Parcelable so it can be passed between Android components. The six strings are written and read
 * back in one fixed order.
 */
package com.rennemex.hangzhou.cooperative.mode

import android.os.Parcel
import android.os.Parcelable

data class SelectRegion(
        var province: String = "",
        var province_name: String ="",
        var city: String ="",
        var city_name: String="",
        var region: String="",
        var region_name: String=""):Parcelable{

        /**
         * Rebuilds an instance from a parcel by reading the six strings positionally, so the read
         * order must match writeToParcel exactly.
         */
        constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
        )

        /**
         * Writes the fields in constructor order, codes before names at each level; any reordering
         * here or in the parcel constructor will swap values.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(province)
        writeString(province_name)
        writeString(city)
        writeString(city_name)
        writeString(region)
        writeString(region_name)
        }

        override fun describeContents() = 0

        companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectRegion> = object : Parcelable.Creator<SelectRegion> {
        override fun createFromParcel(source: Parcel): SelectRegion = SelectRegion(source)
        override fun newArray(size: Int): Array<SelectRegion?> = arrayOfNulls(size)
        }
        }
}
