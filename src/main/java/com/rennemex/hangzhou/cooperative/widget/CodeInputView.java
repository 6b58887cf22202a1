/*
 * Extends the label-and-field row with a send-code TextView appended after the EditText. Its
 * enabled state and text colour are always switched together through setTvSendEnable. Callers
 * reach the TextView through getTvSend to handle clicks, and change its label with setTvSendText.
 */
package com.rennemex.hangzhou.cooperative.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * An InputRowView with a "send code" button at the right end.
 */
public class CodeInputView extends InputRowView {

    private TextView tvSend;

    public CodeInputView(Context context) {
        this(context, null);
    }

    public CodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tvSend = new TextView(context);
        tvSend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvSend.setGravity(Gravity.CENTER);
        tvSend.setPadding(dp(8), dp(8), 0, dp(8));
        tvSend.setText("获取验证码");
        addView(tvSend, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts enabled, which also sets the blue text colour; the colour is set nowhere else.
        setTvSendEnable(true);
    }

    public TextView getTvSend() {
        return tvSend;
    }

    public void setTvSendText(String text) {
        tvSend.setText(text);
    }

    public void setTvSendEnable(boolean enable) {
        tvSend.setEnabled(enable);
        // A disabled TextView ignores clicks, and the grey colour shows that state.
        tvSend.setTextColor(Color.parseColor(enable ? "#0D94E0" : "#999999"));
    }
}
