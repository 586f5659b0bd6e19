/*
 * Bean for the search list reply, with setters so that another reply can be copied into this shape
 * and shown through the same code. A search result holds its video id in id.videoId, a copied
 * playlist item in snippet.resourceId.videoId. The content details type is shared with
 * VideosResponse, so a duration read from a video list fits an item here.
 */
package com.belnofen.music.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The YouTube Data API's search list. A playlist's items are turned into this form too
 * (GetPlaylistItems), with the kind of a playlist item list.
 */
public class SearchResponse {
    private String kind;
    /**
     * Passed back as the page token to fetch the next page; null when the reply had none.
     */
    private String nextPageToken;
    private PageInfoBean pageInfo;
    private List<ItemsBean> items;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setPageInfo(PageInfoBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * Page counts from the reply; with no getters they are only carried along, such as through
     * setPageInfo.
     */
    public static class PageInfoBean {
        private int totalResults;
        private int resultsPerPage;
    }

    public static class ItemsBean {
        private String kind;
        /**
         * Filled for search results, where id.videoId names the video; playlist items carry their
         * video in snippet.resourceId instead.
         */
        private IdBean id;
        private SnippetBean snippet;
        /**
         * Same type as VideosResponse's item details, so a duration from a video list reply can be
         * set here with setContentDetails.
         */
        private ContentDetailsBean contentDetails;
        /** Not in the API's JSON: the playlist an item came from. */
        private String playListId;

        public void setKind(String kind) {
            this.kind = kind;
        }

        public IdBean getId() {
            return id;
        }

        public SnippetBean getSnippet() {
            return snippet;
        }

        public void setSnippet(SnippetBean snippet) {
            this.snippet = snippet;
        }

        public ContentDetailsBean getContentDetails() {
            return contentDetails;
        }

        public void setContentDetails(ContentDetailsBean contentDetails) {
            this.contentDetails = contentDetails;
        }

        public String getPlayListId() {
            return playListId;
        }

        public void setPlayListId(String playListId) {
            this.playListId = playListId;
        }

        public static class IdBean {
            private String kind;
            private String videoId;

            public String getVideoId() {
                return videoId;
            }
        }

        public static class ContentDetailsBean {
            /** ISO 8601, such as "PT4M13S". */
            private String duration;

            public String getDuration() {
                return duration;
            }
        }

        public static class SnippetBean {
            private String title;
            private String description;
            private ResourceIdBean resourceId;
            private ThumbnailsBean thumbnails;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public ResourceIdBean getResourceId() {
                return resourceId;
            }

            public void setResourceId(ResourceIdBean resourceId) {
                this.resourceId = resourceId;
            }

            public ThumbnailsBean getThumbnails() {
                return thumbnails;
            }

            public void setThumbnails(ThumbnailsBean thumbnails) {
                this.thumbnails = thumbnails;
            }

            /**
             * Shared with PlaylistItemsResponse, where videoId is the video of a playlist item.
             */
            public static class ResourceIdBean {
                private String kind;
                private String videoId;

                public String getVideoId() {
                    return videoId;
                }
            }

            public static class ThumbnailsBean {
                /**
                 * The JSON key is "default", a Java keyword, so the field is defaultX, while
                 * getDefault and setDefault keep the JSON name.
                 */
                @SerializedName("default")
                private DefaultBean defaultX;

                public DefaultBean getDefault() {
                    return defaultX;
                }

                public void setDefault(DefaultBean defaultX) {
                    this.defaultX = defaultX;
                }

                public static class DefaultBean {
                    /**
                     * Address of the default-size thumbnail image.
                     */
                    private String url;

                    public String getUrl() {
                        return url;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }
                }
            }
        }
    }
}
