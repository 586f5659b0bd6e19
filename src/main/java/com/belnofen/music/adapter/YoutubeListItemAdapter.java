/*
 * Binds YouTube search result items into rows of a BaseQuickAdapter with load-more support. Each
 * row gets the title, the formatted duration when it is present and the default thumbnail, and
 * some rows also turn on an ad view as set by RemoteConfig.
 */
package com.belnofen.music.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.gms.ads.AdView;
import com.belnofen.music.R;
import com.belnofen.music.api.response.SearchResponse;
import com.belnofen.music.media.MediaDuration;
import com.belnofen.music.object.RemoteConfig;
import com.belnofen.music.utils.AdUtil;

import java.util.List;

public class YoutubeListItemAdapter extends BaseQuickAdapter<SearchResponse.ItemsBean, BaseViewHolder> implements LoadMoreModule {
    public YoutubeListItemAdapter(List<SearchResponse.ItemsBean> data) {
        super(R.layout.youtube_list_item,data);
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchResponse.ItemsBean itemsBean) {
        int layoutPosition = holder.getLayoutPosition();
        // show an ad every adPosition items, as set by the remote config
        if (RemoteConfig.isOpenAd&&RemoteConfig.adPosition!=0&&(layoutPosition+1)%RemoteConfig.adPosition==0&&layoutPosition!=0){
            holder.getView(R.id.adView).setVisibility(View.VISIBLE);
            AdUtil.setVisible(true);
            AdUtil.showAdView(getContext(),(AdView) holder.getView(R.id.adView));
        } else {
            holder.getView(R.id.adView).setVisibility(View.GONE);
        }

        holder.setText(R.id.tvTitle,itemsBean.getSnippet().getTitle());
        // Without content details the duration text is left as it was.
        if (itemsBean.getContentDetails()!=null)
            holder.setText(R.id.tvDuration, MediaDuration.parserDuration(itemsBean.getContentDetails().getDuration()));
        Glide.with(getContext()).load(itemsBean.getSnippet().getThumbnails().getDefault().getUrl()).into((ImageView) holder.getView(R.id.ivThumbnail));
    }
}
