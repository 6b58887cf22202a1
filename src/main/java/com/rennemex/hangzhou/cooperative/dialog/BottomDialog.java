/*
 * Shows a bottom-anchored, full-width list of ItemTab labels with an optional title. When a row is
 * tapped, the dialog closes and the listener gets that tab's name. The constructor only stores the
 * title, the tabs and the listener. onCreate inflates the view, makes room for a navigation bar
 * and wires the adapter. onStart sets the position and width each time the dialog is shown.
 */
package com.rennemex.hangzhou.cooperative.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rennemex.hangzhou.cooperative.ExtendedKt;
import com.rennemex.hangzhou.cooperative.R;
import com.rennemex.hangzhou.cooperative.mode.ItemTab;
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener;
import com.rennemex.hangzhou.cooperative.util.SpacesItemDecoration;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BottomDialog extends Dialog {
    private Context mContext;
    private TextView mTextView;
    private RecyclerView mRecyclerView;
    private BottomDialogAdapter mAdapter;
    private String title;
    private List<ItemTab> tabs;

    public interface OnDialogButtonClickListener {
        public void onDialogButtonClick(String text);
    }

    private OnDialogButtonClickListener mListener;

    /**
     * Gravity and width are applied on every start, after the window exists, so the sheet stays
     * pinned to the bottom at the current screen width.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);//可设置dialog的位置
        params.width = ScreenUtils.getScreenWidth();
        window.setAttributes(params);
    }

    public BottomDialog(@NonNull Context context, String title, List<ItemTab> tabs, OnDialogButtonClickListener listener) {
        //为Dialog设置默认的dialogStyle，可见当前Dialog的style指定了自定义style
        super(context, R.style.button_animal_dialog);
        mContext = context;
        this.title = title;
        this.tabs = tabs;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        // Inflating with a null root leaves the view without layout params. That is why
        // getLayoutParams is read only after setContentView has attached the view.
        View viewContent = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_common, null);
        setContentView(viewContent);
        // When a navigation bar is showing, the bottom margin is raised by the bar's height so the
        // lowest row is not covered.
        if (ExtendedKt.isNavigationBarShow(getContext(), getWindow())) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewContent.getLayoutParams();
            layoutParams.bottomMargin = ExtendedKt.getVirtualBarHeight(getContext());
            viewContent.setLayoutParams(layoutParams);
        }

        mTextView = findViewById(R.id.tv_title);
        mRecyclerView = findViewById(R.id.recycleView);
        // An empty or null title hides the title view completely instead of leaving a blank
        // header.
        if (TextUtils.isEmpty(title)) {
            mTextView.setVisibility(View.GONE);
        } else {
            mTextView.setText(title);
        }
        mAdapter = new BottomDialogAdapter(tabs);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(0, 2, 0, ConvertUtils.dp2px(4)));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, @NotNull View view) {
                dismiss();
                mListener.onDialogButtonClick(tabs.get(position).getName());
            }
        });
    }

    /**
     * Renders each ItemTab with adapter_center_text_item and forwards row taps to a listener set
     * through setOnItemClickListener.
     */
    class BottomDialogAdapter extends BaseQuickAdapter<ItemTab, BaseViewHolder> {
        private OnItemClickListener mOnItemClickListener;

        public BottomDialogAdapter(List<ItemTab> tabs) {
            super(R.layout.adapter_center_text_item, tabs);
        }

        @Override
        protected void convert(BaseViewHolder helper, ItemTab item) {
            helper.setText(R.id.tv_name, item.getName());
            // The color must be a string that Color.parseColor accepts, such as "#0D94E0". If it
            // is null or empty, the layout's color is kept. A malformed value throws
            // IllegalArgumentException during binding.
            if (!TextUtils.isEmpty(item.getColor()))
                helper.setTextColor(R.id.tv_name, Color.parseColor(item.getColor()));
            // A new listener is attached on each bind. getAdapterPosition is read at click time,
            // so a recycled view reports the row it currently shows.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(helper.getAdapterPosition(), v);
                    }
                }
            });
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }
    }

}
