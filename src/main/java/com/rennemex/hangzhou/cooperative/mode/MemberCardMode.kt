/*
 * Holds one member card's number, card money and id, plus a selection flag, and flattens them into
 * an Android Parcel; the parcel constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package com.rennemex.hangzhou.cooperative.mode

import android.os.Parcel
import android.os.Parcelable

/**
 * 会员卡信息
 */
data class MemberCardMode (var cardNumber: String,//    卡号
                           var cardMoney: String,//卡币
                           var cardId:String,
                           var isSelect:Boolean = false
):Parcelable{
        /**
         * The reads follow the write order exactly, and isSelect comes back true only when the
         * stored int is 1.
         */
        constructor(source: Parcel) : this (
                source.readString(),
                source.readString(),
                source.readString(),
                1 == source.readInt())   /* isSelect*/
        override fun describeContents(): Int {
                return 0
            }
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(cardNumber)
                writeString(cardMoney)
                writeString(cardId)
                writeInt((if (isSelect) 1 else 0))
            }
        companion object {
                /**
                 * JvmField exposes CREATOR as a static field, which the Android Parcelable
                 * framework looks up by name.
                 */
                @JvmField
                val CREATOR: Parcelable.Creator<MemberCardMode> = object : Parcelable.Creator<MemberCardMode> {
                        override fun createFromParcel(source: Parcel):MemberCardMode = MemberCardMode(source)
                        override fun newArray(size: Int): Array<MemberCardMode?> = arrayOfNulls(size)
                    }
            }
    }
