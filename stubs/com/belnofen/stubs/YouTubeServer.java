/*
 * Stand-in for the YouTube Data API v3 (Google's server can't be reached here): a small HTTP server on this
 * machine that answers search, videos, channels and playlistItems from a catalog file, in the JSON shapes that
 * the app's response classes read. The catalog (JSON):
 *   {"videos": [{"id", "title", "description", "duration" (ISO 8601), "publishedAt", "thumbnail", "viewCount",
 *                "rating"}],
 *    "accounts": {"name@example.com": ["videoId", ...]}}   each account's liked-videos playlist
 * An access token is the sign-in stand-in's "token-" and the account name. setProperties() points the app at it.
 */
package com.belnofen.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouTubeServer extends StubServer {

    private final File catalog;

    public YouTubeServer(File catalog) {
        this.catalog = catalog;
    }

    /** java com.belnofen.stubs.YouTubeServer CATALOG PORT */
    public static void main(String[] args) throws IOException {
        new YouTubeServer(new File(args[0])).start(Integer.parseInt(args[1]));
    }

    /** Points the app's YouTube base URL at this server. */
    public void setProperties() {
        System.setProperty("onemusic.youtubeUrl", base() + "/youtube/v3/");
    }

    private JsonObject catalog() throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static JsonObject snippet(JsonObject video) {
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", video.get("publishedAt").getAsString());
        snippet.addProperty("title", video.get("title").getAsString());
        snippet.addProperty("description", video.get("description").getAsString());
        JsonObject thumbnails = new JsonObject();
        for (String size : new String[]{"default", "high"}) {
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", video.get("thumbnail").getAsString());
            thumbnails.add(size, thumbnail);
        }
        snippet.add("thumbnails", thumbnails);
        return snippet;
    }

    /** A page of items from the offset that pageToken names, with the next page's token when there is one. */
    private static JsonObject page(String kind, List<JsonObject> items, Map<String, String> query) {
        // Page tokens here are the decimal offset of the page's first item, unlike the real API's
        // opaque tokens, and no prevPageToken is ever given, while the API gives one after the
        // first page.
        int offset = query.containsKey("pageToken") && !query.get("pageToken").isEmpty() ? Integer.parseInt(query.get("pageToken")) : 0;
        int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
        JsonObject response = new JsonObject();
        response.addProperty("kind", kind);
        if (offset + max < items.size()) {
            response.addProperty("nextPageToken", String.valueOf(offset + max));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", items.size());
        pageInfo.addProperty("resultsPerPage", max);
        response.add("pageInfo", pageInfo);
        JsonArray array = new JsonArray();
        items.subList(Math.min(offset, items.size()), Math.min(offset + max, items.size())).forEach(array::add);
        response.add("items", array);
        return response;
    }

    @Override
    void handle(HttpExchange exchange, String fullPath, Map<String, String> query) throws IOException {
        String path = fullPath.startsWith("/youtube/v3/") ? fullPath.substring("/youtube/v3/".length()) : "";
        JsonObject catalog = catalog();
        Map<String, JsonObject> videos = new HashMap<>();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement element : catalog.getAsJsonArray("videos")) {
            videos.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
            all.add(element.getAsJsonObject());
        }
        // Only channels and playlistItems look at the token here; search and videos answer with
        // neither token nor API key, unlike the real API, which refuses such requests.
        String token = query.getOrDefault("access_token", "");
        String account = token.startsWith("token-") ? token.substring("token-".length()) : null;
        JsonObject response;
        int status = 200;
        switch (path) {
            case "search": {
                String q = query.getOrDefault("q", "").toLowerCase();
                String duration = query.getOrDefault("videoDuration", "any");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject video : all) {
                    long minutes = Duration.parse(video.get("duration").getAsString()).toMinutes();
                    boolean fits = duration.equals("short") ? minutes < 4 : duration.equals("long") ? minutes > 20
                            : !duration.equals("medium") || minutes >= 4 && minutes <= 20;
                    // Only the title is matched here, as one lowercase substring, while the real
                    // search also weighs a video's other metadata.
                    if (fits && video.get("title").getAsString().toLowerCase().contains(q)) {
                        found.add(video);
                    }
                }
                String order = query.getOrDefault("order", "relevance");
                Comparator<JsonObject> by = order.equals("date") ? Comparator.comparing((JsonObject v) -> v.get("publishedAt").getAsString()).reversed()
                        : order.equals("title") ? Comparator.comparing(v -> v.get("title").getAsString())
                        : order.equals("viewCount") ? Comparator.comparing((JsonObject v) -> v.get("viewCount").getAsLong()).reversed()
                        : order.equals("rating") ? Comparator.comparing((JsonObject v) -> v.get("rating").getAsDouble()).reversed() : null;
                // Relevance, the default, and any order not listed keep catalog order here instead
                // of the API's ranking.
                if (by != null) {
                    found.sort(by);
                }
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject video : found) {
                    JsonObject item = new JsonObject();
                    item.addProperty("kind", "youtube#searchResult");
                    JsonObject id = new JsonObject();
                    id.addProperty("kind", "youtube#video");
                    id.addProperty("videoId", video.get("id").getAsString());
                    item.add("id", id);
                    item.add("snippet", snippet(video));
                    items.add(item);
                }
                response = page("youtube#searchListResponse", items, query);
                break;
            }
            case "videos": {
                JsonArray items = new JsonArray();
                for (String id : query.getOrDefault("id", "").split(",")) {
                    JsonObject video = videos.get(id);
                    if (video != null) {
                        JsonObject item = new JsonObject();
                        item.addProperty("kind", "youtube#video");
                        item.addProperty("id", id);
                        item.add("snippet", snippet(video));
                        JsonObject details = new JsonObject();
                        details.addProperty("duration", video.get("duration").getAsString());
                        item.add("contentDetails", details);
                        items.add(item);
                    }
                }
                response = new JsonObject();
                response.addProperty("kind", "youtube#videoListResponse");
                response.add("items", items);
                break;
            }
            case "channels":
            case "playlistItems": {
                if (account == null || !catalog.getAsJsonObject("accounts").has(account)) {
                    status = 401;
                    response = new JsonObject();
                    // The real API wraps an error in an object with its code and message; here
                    // error is a plain string.
                    response.addProperty("error", "invalid access token");
                    break;
                }
                // Every channels request gets the token's own channel here; parameters such as
                // mine or id are ignored.
                if (path.equals("channels")) {
                    JsonObject related = new JsonObject();
                    related.addProperty("likes", "LL-" + account);
                    JsonObject details = new JsonObject();
                    details.add("relatedPlaylists", related);
                    JsonObject channel = new JsonObject();
                    channel.addProperty("id", "UC-" + account);
                    channel.add("contentDetails", details);
                    JsonArray items = new JsonArray();
                    items.add(channel);
                    response = new JsonObject();
                    response.addProperty("kind", "youtube#channelListResponse");
                    response.add("items", items);
                    break;
                }
                List<JsonObject> items = new ArrayList<>();
                // playlistId is only echoed back here: the token's liked list is served whatever
                // playlist is named, where the API returns the named playlist.
                for (JsonElement id : catalog.getAsJsonObject("accounts").getAsJsonArray(account)) {
                    JsonObject video = videos.get(id.getAsString());
                    JsonObject snippet = snippet(video);
                    snippet.addProperty("playlistId", query.get("playlistId"));
                    JsonObject resource = new JsonObject();
                    resource.addProperty("kind", "youtube#video");
                    resource.addProperty("videoId", id.getAsString());
                    snippet.add("resourceId", resource);
                    JsonObject item = new JsonObject();
                    item.addProperty("kind", "youtube#playlistItem");
                    item.add("snippet", snippet);
                    items.add(item);
                }
                response = page("youtube#playlistItemListResponse", items, query);
                break;
            }
            default:
                status = 404;
                response = new JsonObject();
        }
        reply(exchange, status, "application/json; charset=utf-8", response.toString());
    }
}
