/*
 * Binds a list of PutProduct rows to the item_create_order layout for an order print preview in a
 * RecyclerView. Each row shows a numbered name-and-spec line, the quantity, the deal price and an
 * amount taken from DecimalUtil.mul of price and quantity. The list passed to the constructor is
 * used as given, so later changes to it show only after the adapter is notified.
 */
package com.rennemex.hangzhou.cooperative.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennemex.hangzhou.cooperative.R;
import com.rennemex.hangzhou.cooperative.mode.PutProduct;
import com.rennemex.hangzhou.cooperative.util.DecimalUtil;

import java.util.List;

public class OrderPrintAdapter extends RecyclerView.Adapter<OrderPrintAdapter.MyViewHolder> {
    private List<PutProduct> data;

    public OrderPrintAdapter(List<PutProduct> objects) {
        data = objects;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_create_order, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        PutProduct putProduct = data.get(position);
        // The numbering is 1-based and the arguments are used in order, so position 0 with name
        // "Rice" and spec "5kg" gives "1  Rice(5kg)".
        holder.tvProductName.setText(String.format("%1s  %2s(%3s)", position + 1,
                putProduct.getProductName(), putProduct.getSpec()));
        // The quantity view is made visible on every bind, so the layout may leave it hidden and
        // each recycled row still shows it.
        holder.tvProductQuantity.setVisibility(View.VISIBLE);
        holder.tvProductQuantity.setText(putProduct.getQuantity());
        holder.tvProductPrice.setText(putProduct.getDeal_price());
        holder.tvAmount.setText(DecimalUtil.mul(putProduct.getDeal_price(), putProduct.getQuantity()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty list, so the RecyclerView never calls onBindViewHolder on
        // it.
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up the four text views once when the holder is created, so onBindViewHolder does not
     * search the view tree on each bind.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvProductName;
        private TextView tvProductPrice;
        private TextView tvProductQuantity;
        private TextView tvAmount;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvProductName = itemView.findViewById(R.id.tv_product_name);
            tvProductPrice = itemView.findViewById(R.id.tv_product_price);
            tvProductQuantity = itemView.findViewById(R.id.tv_product_quantity);
            tvAmount = itemView.findViewById(R.id.tv_product_amount);
        }
    }
}
