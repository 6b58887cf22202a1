/*
 * A quantity stepper built in code: a minus button, a numeric EditText and a plus button in one
 * row. The EditText's own watcher forwards each text event to the listeners added through
 * addTextWatcher unless the silent flag is set. setText raises that flag around its change, so
 * programmatic updates stay quiet while typing and the buttons notify. The buttons read the
 * current number through getNumber, step it and write it back through changeNumber.
 */
package com.rennemex.hangzhou.cooperative.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数量加减控件:  -  [数量]  +  , 数量最小为 1.
 * 输入或点加减时通知 addTextWatcher 加入的监听; setText 设置数量时不通知
 */
public class AddOrSubContainer extends LinearLayout {
    private static final int MIN = 1;
    private EditText etNumber;
    private List<TextWatcher> watchers = new ArrayList<>();
    /**
     * True only during setText; all three forwarding callbacks check it and skip the listeners
     * while it is set.
     */
    private boolean silent;

    public AddOrSubContainer(Context context) {
        this(context, null);
    }

    public AddOrSubContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView tvSub = createButton("-");
        etNumber = new EditText(context);
        etNumber.setBackground(null);
        etNumber.setGravity(Gravity.CENTER);
        etNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        etNumber.setSingleLine(true);
        etNumber.setMinWidth(dp2px(40));
        etNumber.setPadding(0, 0, 0, 0);
        // The initial value is set before the forwarding watcher is attached, so it never reaches
        // listeners.
        etNumber.setText(String.valueOf(MIN));
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!silent) {
                    for (TextWatcher watcher : watchers) {
                        watcher.beforeTextChanged(s, start, count, after);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!silent) {
                    for (TextWatcher watcher : watchers) {
                        watcher.onTextChanged(s, start, before, count);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!silent) {
                    for (TextWatcher watcher : watchers) {
                        watcher.afterTextChanged(s);
                    }
                }
            }
        });
        TextView tvAdd = createButton("+");
        addView(tvSub);
        addView(etNumber, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tvAdd);

        tvSub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = getNumber();
                // Minus stops at MIN: at 1 nothing changes, and text that isn't a number reads as
                // 0 and is also left unchanged.
                if (number > MIN) {
                    changeNumber(number - 1);
                }
            }
        });
        tvAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus works from getNumber, so empty or unparsable text, read as 0, becomes 1.
                changeNumber(getNumber() + 1);
            }
        });
    }

    private TextView createButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp2px(10), 0, dp2px(10), 0);
        return button;
    }

    private int dp2px(int dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int getNumber() {
        try {
            // Typed text is not clamped, so the field can hold 0 or be empty; only the minus
            // button respects MIN.
            return Integer.parseInt(getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Not silent, so a button press reaches the listeners just as typing does.
     */
    private void changeNumber(int number) {
        etNumber.setText(String.valueOf(number));
        // Puts the cursor after the new digits.
        etNumber.setSelection(etNumber.getText().length());
    }

    /**
     * 设置数量, 不通知监听; 和当前内容相同时什么也不做 (不移动光标)
     */
    public void setText(String text) {
        if (getText().equals(text)) {
            return;
        }
        silent = true;
        etNumber.setText(text);
        etNumber.setSelection(etNumber.getText().length());
        // EditText.setText calls the watcher before returning, so its callbacks have already run
        // and been skipped by the time the flag is cleared.
        silent = false;
    }

    public String getText() {
        return etNumber.getText().toString();
    }

    public void addTextWatcher(TextWatcher watcher) {
        // Listeners are called in the order added; adding the same one twice calls it twice.
        watchers.add(watcher);
    }
}
