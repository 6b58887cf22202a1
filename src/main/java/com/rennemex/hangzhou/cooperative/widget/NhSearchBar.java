/*
 * Builds a search bar in code: a grey rounded box holding the EditText and a hidden clear icon,
 * with a cancel text to its right. Clicking the clear icon empties the field before the delete
 * listener runs, and the keyboard's search action or Enter passes the current text to the enter
 * listener. EditTextChanges exposes debounced text changes. Focus is routed into the field, and
 * clearFocus briefly blocks descendants so focus does not jump straight back in.
 */
package com.rennemex.hangzhou.cooperative.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 搜索栏: 输入框 + 清除按钮 + "取消"
 */
public class NhSearchBar extends LinearLayout {
    private EditText etSearch;
    private ImageView ivDelete;
    private TextView tvCancel;
    /**
     * Optional callback, null until set; the click handler checks for null.
     */
    private OnClickListener deleteListener;
    /**
     * Optional callback, null until set; the editor-action handler checks for null.
     */
    private OnDoSearcher enterListener;

    public NhSearchBar(Context context) {
        this(context, null);
    }

    public NhSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 让 requestFocus 落到输入框上
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // No right padding: the cancel text's own 12dp padding spaces it from the edge.
        setPadding(dp2px(10), dp2px(6), 0, dp2px(6));

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F2F2F2"));
        background.setCornerRadius(dp2px(16));
        box.setBackground(background);
        box.setPadding(dp2px(12), 0, dp2px(8), 0);

        etSearch = new EditText(context) {
            // 对整个搜索栏调用 KeyboardUtils.showSoftInput 时也能弹出键盘
            @Override
            public boolean checkInputConnectionProxy(View view) {
                // Lets the input method accept the whole bar as a proxy for this field's input
                // connection.
                return view == NhSearchBar.this || super.checkInputConnectionProxy(view);
            }
        };
        etSearch.setBackground(null);
        etSearch.setSingleLine(true);
        etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        etSearch.setPadding(0, dp2px(6), 0, dp2px(6));
        etSearch.setHint("搜索");
        box.addView(etSearch, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ivDelete = new ImageView(context);
        ivDelete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Hidden at first; only setIvDeleteShow shows it, and nothing here ties it to the text.
        ivDelete.setVisibility(GONE);
        box.addView(ivDelete, new LayoutParams(dp2px(20), dp2px(20)));
        addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        tvCancel = new TextView(context);
        tvCancel.setText("取消");
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvCancel.setTextColor(Color.parseColor("#333333"));
        tvCancel.setPadding(dp2px(12), dp2px(6), dp2px(12), dp2px(6));
        addView(tvCancel);

        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the field's text watchers, including any
                // EditTextChanges stream, before the listener runs.
                etSearch.setText("");
                if (deleteListener != null) {
                    deleteListener.onClick(v);
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter arrives with a key event, while the soft keyboard's search
                // action comes with actionId SEARCH and usually a null event.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
                    return false;
                }
                // A hardware Enter sends a down and an up event; only the down triggers the
                // search, so it runs once, and returning true consumes both.
                if (enterListener != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    enterListener.doSearch(getText());
                }
                return true;
            }
        });
    }

    private int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 输入内容变化 (停顿 ms 毫秒后) 在主线程回调
     */
    public void EditTextChanges(long ms, Subscriber<CharSequence> subscriber) {
        // Each call makes a new subscription that is not kept here, so the caller's subscriber
        // must unsubscribe. RxTextView emits the current text on subscribe, and debounce holds
        // each value until ms pass with no newer one: typing "ab" quickly with 300 ms emits only
        // "ab". debounce emits on a background scheduler, which is why the values are moved back
        // to the main thread.
        RxTextView.textChanges(etSearch)
                .debounce(ms, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 点击清除按钮时, 清空输入框之后再回调
     */
    public void setOnDeleteListener(OnClickListener listener) {
        deleteListener = listener;
    }

    public void setIvDeleteShow(boolean show) {
        ivDelete.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean getIvDeleteShow() {
        return ivDelete.getVisibility() == VISIBLE;
    }

    public void setCancelListener(OnClickListener listener) {
        tvCancel.setOnClickListener(listener);
    }

    /**
     * 键盘上点"搜索"或回车时回调
     */
    public void setEnterListener(OnDoSearcher listener) {
        enterListener = listener;
    }

    public void addFocusChangeListener(OnFocusChangeListener listener) {
        // Sets rather than adds, so a second call replaces the first listener.
        etSearch.setOnFocusChangeListener(listener);
    }

    public String getText() {
        return etSearch.getText().toString();
    }

    /**
     * 清除焦点后不让系统把焦点立刻还给输入框 (targetSdk 27 时 Android 会重新分配焦点)
     */
    @Override
    public void clearFocus() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        super.clearFocus();
        // Allowing focus again right away means later taps still reach the field.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public void setEtText(String text) {
        etSearch.setText(text);
        // Moves the cursor to the end of the new text.
        etSearch.setSelection(etSearch.getText().length());
    }

    public String getEtText() {
        return getText();
    }

    public void setEtTextHint(String hint) {
        etSearch.setHint(hint);
    }

    public String getEtTextHint() {
        // Gives an empty string when no hint is set.
        return etSearch.getHint() == null ? "" : etSearch.getHint().toString();
    }

    public interface OnDoSearcher {
        void doSearch(String text);
    }
}
