/*
 * Shows billing products as rows of title and price, and starts a purchase when a row is tapped.
 * onCreateViewHolder inflates each row. onBindViewHolder fills it from the SkuDetails at that
 * position and attaches a click listener that creates a new IabHelp and calls pay with that
 * product's SKU and type. The result comes back through IabCallback and is shown as a long Toast
 * on the same Activity.
 */
package com.belnofen.core.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.belnofen.core.R;
import com.belnofen.core.iab.IabCallback;
import com.belnofen.core.iab.IabHelp;

import java.util.List;

public class DonateItemAdapter extends RecyclerView.Adapter<DonateItemAdapter.ViewHolder> {

    /**
     * The list is held by reference, and a null list gives zero rows through getItemCount.
     */
    private List<SkuDetails> mList;
    /**
     * Serves both as the Toast context and as the Activity that hosts the billing purchase screen.
     */
    private final Activity mActivity;

    public DonateItemAdapter(Activity activity, List<SkuDetails> list) {
        mActivity = activity;
        mList = list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvPrice = itemView.findViewById(R.id.tvPrice);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_donate_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The click listener captures skuDetails, so the purchase uses the product bound to this
        // row when it was bound.
        SkuDetails skuDetails = mList.get(position);
        holder.tvTitle.setText(mList.get(position).getTitle());
        holder.tvPrice.setText(mList.get(position).getPrice());
        holder.itemView.setTag(mList.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new IabHelp, whose BillingClient starts unconnected, so every
                // purchase opens its own billing connection instead of reusing one.
                IabHelp iabHelp = new IabHelp(mActivity);
                iabHelp.pay(mActivity, skuDetails.getSku(), skuDetails.getType(), new IabCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(mActivity, "贊助成功!", Toast.LENGTH_LONG).show();
                    }


                    @Override
                    public void onCancel() {
                        Toast.makeText(mActivity, "取消贊助!", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(mActivity, "贊助失敗!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }


}
