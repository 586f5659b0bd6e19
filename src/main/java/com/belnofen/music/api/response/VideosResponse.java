package com.belnofen.music.api.response;

import java.util.List;

/**
 * The YouTube Data API's video list, asked for the videos' content details.
 */
public class VideosResponse {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String id;
        private SearchResponse.ItemsBean.ContentDetailsBean contentDetails;

        public SearchResponse.ItemsBean.ContentDetailsBean getContentDetails() {
            return contentDetails;
        }
    }
}
