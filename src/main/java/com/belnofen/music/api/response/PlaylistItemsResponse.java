/*
 * Bean that Gson fills from a playlist item list reply, its field names matching the JSON keys.
 * The page info and each item's resource id and thumbnail use SearchResponse's nested types, so a
 * video id and a thumbnail URL are read the same way from either reply. An item's video id sits in
 * snippet.resourceId, unlike a search result where it is under id.
 */
package com.belnofen.music.api.response;

import com.belnofen.music.api.response.SearchResponse.ItemsBean.SnippetBean.ResourceIdBean;
import com.belnofen.music.api.response.SearchResponse.ItemsBean.SnippetBean.ThumbnailsBean.DefaultBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The YouTube Data API's playlist item list; it shares its nested types with SearchResponse.
 */
public class PlaylistItemsResponse {
    private String kind;
    /**
     * Token to request the following page; left null by Gson when the reply has none.
     */
    private String nextPageToken;
    private SearchResponse.PageInfoBean pageInfo;
    private List<ItemsBean> items;

    public String getKind() {
        return kind;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public SearchResponse.PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String kind;
        private SnippetBean snippet;

        public String getKind() {
            return kind;
        }

        public SnippetBean getSnippet() {
            return snippet;
        }

        public static class SnippetBean {
            /**
             * Id of the playlist this item belongs to.
             */
            private String playlistId;
            private String title;
            private String description;
            private ResourceIdBean resourceId;
            private ThumbnailsBean thumbnails;

            public String getPlaylistId() {
                return playlistId;
            }

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public ResourceIdBean getResourceId() {
                return resourceId;
            }

            public ThumbnailsBean getThumbnails() {
                return thumbnails;
            }

            public static class ThumbnailsBean {
                /**
                 * The JSON key is "default", a Java keyword, so the field takes another name and
                 * this annotation maps the key onto it.
                 */
                @SerializedName("default")
                private DefaultBean defaultX;

                public DefaultBean getDefaultX() {
                    return defaultX;
                }
            }
        }
    }
}
