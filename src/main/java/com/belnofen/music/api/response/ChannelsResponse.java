/*
 * Bean the channel list reply is read into; the only path with getters is items, then
 * contentDetails, then relatedPlaylists, then likes, which gives the id of the channel's
 * liked-videos playlist.
 */
package com.belnofen.music.api.response;

import java.util.List;

/**
 * The YouTube Data API's channel list (part contentDetails): the playlists of the account's
 * channel.
 */
public class ChannelsResponse {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String id;
        private ContentDetailsBean contentDetails;

        public ContentDetailsBean getContentDetails() {
            return contentDetails;
        }

        public static class ContentDetailsBean {
            private RelatedPlaylistsBean relatedPlaylists;

            public RelatedPlaylistsBean getRelatedPlaylists() {
                return relatedPlaylists;
            }

            public static class RelatedPlaylistsBean {
                /**
                 * Both hold playlist ids; only likes has a getter.
                 */
                private String likes;
                private String uploads;

                public String getLikes() {
                    return likes;
                }
            }
        }
    }
}
