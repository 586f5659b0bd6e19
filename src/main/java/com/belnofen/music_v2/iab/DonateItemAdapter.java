/*
 * Shows Play Billing product details as rows with a title and a price, and starts a purchase when
 * a row is tapped. The list comes in through the constructor or through setList, which also
 * redraws every row. Each tap creates a new IabHelp bound to the hosting activity and reports the
 * purchase result as a toast.
 */
package com.belnofen.music_v2.iab;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.belnofen.music.R;

import java.util.List;

public class DonateItemAdapter extends RecyclerView.Adapter<DonateItemAdapter.ViewHolder> {

    private List<SkuDetails> mList;
    private final Activity mActivity;

    /**
     * Stores the given reference as it is and rebinds every row through notifyDataSetChanged.
     * Passing null empties the view, because getItemCount counts a null list as zero rows.
     */
    public void setList(List<SkuDetails> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public DonateItemAdapter(Activity mainActivity, List<SkuDetails> list) {
        this.mActivity = mainActivity;
        this.mList = list;
    }

    @NonNull
    @Override
    public DonateItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 获取 RecyclerView 的加载器处理传入的布局文件
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_donate_item, parent, false);
        return new DonateItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DonateItemAdapter.ViewHolder holder, int position) {
        // Captured as final so that the click listener below buys the product of the row bound at
        // this position.
        final SkuDetails donateObject = mList.get(position);
        holder.tvTitle.setText(mList.get(position).getTitle());
        holder.tvPrice.setText(mList.get(position).getPrice());
        // The row's tag holds its SkuDetails, so code that has only the view can still find the
        // product.
        holder.itemView.setTag(mList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap builds a new IabHelp with its own billing connection. pay then fetches
                // details for this SKU again before it launches the Play purchase screen.
                new IabHelp(mActivity).pay(mActivity, donateObject.getSku(), donateObject.getType(), new IabCallback() {
                    @Override
                    public void onSuccess() {
                        // The three toasts report success, cancellation and failure, each shown
                        // for LENGTH_LONG.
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

    /**
     * Looks up the two text views once per inflated row, so onBindViewHolder can set them without
     * calling findViewById again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvPrice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvPrice = itemView.findViewById(R.id.tvPrice);
        }
    }
}
