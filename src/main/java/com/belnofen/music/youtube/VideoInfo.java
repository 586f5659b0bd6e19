/*
 * Mirrors the JSON of a YouTube videos response. Its fields are named after the response's keys
 * and have only getters. It reuses SearchResponse's nested types for the content details and the
 * thumbnail, so code written for search results can read them too.
 */
package com.belnofen.music.youtube;

import com.belnofen.music.api.response.SearchResponse;

import java.util.List;

/**
 * The YouTube Data API's video list for one video: snippet and content details.
 */
public class VideoInfo {
    /**
     * One element per video in the response, so for a single video the data is in items.get(0).
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        /**
         * id has no getter.
         */
        private String id;
        private SnippetBean snippet;
        /**
         * This is the same type as in SearchResponse, so code that reads search results can read
         * these content details too.
         */
        private SearchResponse.ItemsBean.ContentDetailsBean contentDetails;

        public SnippetBean getSnippet() {
            return snippet;
        }

        public SearchResponse.ItemsBean.ContentDetailsBean getContentDetails() {
            return contentDetails;
        }

        public static class SnippetBean {
            /** Such as "2017-11-30T13:48:44Z". */
            private String publishedAt;
            private String title;
            private String description;
            private ThumbnailsBean thumbnails;

            public String getPublishedAt() {
                return publishedAt;
            }

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public ThumbnailsBean getThumbnails() {
                return thumbnails;
            }

            public static class ThumbnailsBean {
                /**
                 * Only the high-resolution thumbnail is mapped; other sizes in the response are
                 * not kept.
                 */
                private SearchResponse.ItemsBean.SnippetBean.ThumbnailsBean.DefaultBean high;

                public SearchResponse.ItemsBean.SnippetBean.ThumbnailsBean.DefaultBean getHigh() {
                    return high;
                }
            }
        }
    }
}
