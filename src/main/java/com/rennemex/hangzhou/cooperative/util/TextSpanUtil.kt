/*
 * Colours parts of one string, or makes them clickable, by adding spans to a
 * SpannableStringBuilder built from that string. Each method finds the first literal match in str
 * and returns sp unchanged when there is none. Otherwise it adds its span and returns the same sp,
 * so several calls on one instance stack their spans.
 */
package com.rennemex.hangzhou.cooperative.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import com.rennemex.hangzhou.cooperative.R

class TextSpanUtil(str: String) {

    /**
     * Match positions are taken from str and applied to sp, so both must hold the same text.
     */
    var str: String = str
    var sp: SpannableStringBuilder = SpannableStringBuilder(str)

    fun setSpanText(context: Context, regex: String, color: Int = R.color.cube0D94E0): SpannableStringBuilder {
        // The text is matched literally, and only its first occurrence. Example: "共3条" with "3"
        // gives start=1, end=2.
        val start = str.indexOf(regex)
        val end = start + regex.length
        if (start < 0) {
            return sp
        }
        sp.setSpan(ForegroundColorSpan(context.resources.getColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sp
    }

    fun setSpanTextColor(context: Context, regex: String, color: Int): SpannableStringBuilder {
        val start = str.indexOf(regex)
        // The colour runs from the match to the end of the string. With "Total: 12 yuan" and "12",
        // start is 7 and end is 14, where setSpanText would end at 9.
        val end = str.length
        if (start < 0) {
            return sp
        }
        sp.setSpan(ForegroundColorSpan(context.resources.getColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sp
    }
    fun setClickSpan(context: Context, regex: String, listener: View.OnClickListener):SpannableStringBuilder{
        val start = str.indexOf(regex)
        val end = start + regex.length
        if (start < 0) {
            return sp
        }
        // A ClickableSpan receives clicks only when the TextView showing sp has a movement method
        // such as LinkMovementMethod.
        sp.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View?) {
                listener.onClick(widget)
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sp

    }


}
