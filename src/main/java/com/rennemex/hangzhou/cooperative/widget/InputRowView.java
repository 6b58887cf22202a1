/*
 * A horizontal row with a fixed-width label and an EditText that takes the remaining width. The
 * constructor copies android:text, android:hint and android:inputType from the layout attributes
 * into the label, the hint and the input type. Subclasses such as CodeInputView append more views
 * and reuse the protected fields and the dp helper. The setters and getText work directly on the
 * two child views.
 */
package com.rennemex.hangzhou.cooperative.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One input row: a label on the left and an EditText. In a layout, android:text sets the label,
 * android:hint the hint and android:inputType the input type.
 */
public class InputRowView extends LinearLayout {

    // obtainStyledAttributes needs these in ascending id order.
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint, android.R.attr.inputType};

    protected TextView tvLeft;
    protected EditText editText;

    public InputRowView(Context context) {
        this(context, null);
    }

    public InputRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        tvLeft = new TextView(context);
        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvLeft.setTextColor(Color.parseColor("#333333"));
        // A fixed 80dp label keeps the field's start at the same place whatever the label text.
        addView(tvLeft, new LayoutParams(dp(80), LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setHintTextColor(Color.parseColor("#999999"));
        editText.setBackground(null);
        editText.setSingleLine(true);
        // Width 0 with weight 1 gives the field all the space left after the label and any views a
        // subclass appends.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // attrs is null when the view is built in code; the array then returns null texts and the
        // default input type.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        tvLeft.setText(a.getText(0));
        editText.setHint(a.getText(1));
        // Without android:inputType the field takes plain text.
        editText.setInputType(a.getInt(2, InputType.TYPE_CLASS_TEXT));
        // The array must not be read after it is recycled.
        a.recycle();
    }

    protected int dp(float value) {
        // Truncates instead of rounding: 8dp at density 2.75 is 22.0, giving 22, and 15dp is
        // 41.25, giving 41.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnTextChangeListener(TextWatcher watcher) {
        // Adds rather than replaces, so each call adds another watcher.
        editText.addTextChangedListener(watcher);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setEditText(String text) {
        editText.setText(text);
    }

    public void setTvLeftText(String text) {
        tvLeft.setText(text);
    }

    public void setEditHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }
}
