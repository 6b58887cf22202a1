/*
 * Binds a list of Bluetooth devices to rows that show each device's name, with a tag icon only on
 * the row whose position matches the stored selection. Row clicks go to the listener set through
 * setListener. The caller then decides what to select by calling setSelectPosition, which redraws
 * every row.
 */
package com.rennemex.hangzhou.cooperative.util;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.rennemex.hangzhou.cooperative.R;
import com.rennemex.hangzhou.cooperative.myInterface.OnItemClickListener;

import java.util.List;

public class BluetoothDevicesAdapter extends BaseQuickAdapter<BluetoothDevice,
        BaseViewHolder> {
    /**
     * -1 matches no layout position, so no row shows the tag until setSelectPosition is called
     * with a real position.
     */
    private int mSelectPosition = -1;

    public BluetoothDevicesAdapter(List<BluetoothDevice> devices) {
        super(R.layout.select_type_string_item, devices);
    }

    @Override
    protected void convert(final BaseViewHolder helper,
                           BluetoothDevice item) {
        ViewGroup.MarginLayoutParams itemLayoutPrams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
        // The margin is set on every bind because row views are recycled; without the else branch
        // a view that once held row 0 would keep its 15dp top margin at another position.
        if (helper.getLayoutPosition() == 0)
            itemLayoutPrams.topMargin = DensityUtil.dp2px(15);
        else itemLayoutPrams.topMargin = DensityUtil.dp2px(0);
        helper.setText(R.id.tv_type, item.getName());
        if (mSelectPosition == helper.getLayoutPosition()) {
            helper.setVisible(R.id.iv_tag,true);
        } else {
            helper.getView(R.id.iv_tag).setVisibility(View.INVISIBLE);
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than when the row was bound,
                // so it stays correct after rows shift.
                mListener.onItemClick(helper.getLayoutPosition(), view);
            }
        });
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
        // All rows are rebound so the previously tagged row hides its icon as well as the new one
        // showing it.
        notifyDataSetChanged();
    }

    public int getSelectPosition(){
        return mSelectPosition;
    }

    private OnItemClickListener mListener;

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
