/*
 * Stand-in for the outside lyric services (the lyric search and download services behind libOneMusic's hidden URL
 * templates, the song queries of SearchLyric, and Mojim's search and lyric pages): a small HTTP server on this
 * machine that serves the .lrc files of a folder, each named "Artist - Title.lrc" and numbered from 1 in name order.
 * setProperties() points the libOneMusic stand-in and LyricApi at it. Paths:
 *   /search?artist=..&title=..   XML of the lyrics whose title matches (hex UTF-16LE text, as Lyric sends it)
 *   /download?id=..&code=..      the lyric, when the code is Lyric.createCode(artist, title, id)
 *   /songid?query=..             JSON {"song":[{songid, songname, artistname}]} of titles containing the query
 *   /songlink?query=title-artist JSON {"result":{"song_info":{"song_list":[{lrclink, song_id, title, author}]}}}
 *   /lrc/N                       the lyric N
 *   /mojim/<title>.html          Mojim's search page; /mojim/lyric/N.htm its lyric page
 */
package com.belnofen.stubs;

import com.belnofen.music.lyric.Lyric;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LyricServer extends StubServer {

    private final File folder;

    public LyricServer(File folder) {
        this.folder = folder;
    }

    /** java com.belnofen.stubs.LyricServer FOLDER PORT */
    public static void main(String[] args) throws IOException {
        new LyricServer(new File(args[0])).start(Integer.parseInt(args[1]));
    }

    /** Points libOneMusic's URL templates and Mojim's address at this server. */
    public void setProperties() {
        String base = base();
        System.setProperty("onemusic.getLyricSearchPath", base + "/search?artist={0}&title={1}");
        System.setProperty("onemusic.getLyricDownloadPath", base + "/download?id={0}&code={1}");
        System.setProperty("onemusic.querySongIdURL", base + "/songid?query=");
        System.setProperty("onemusic.querySongLinkURL", base + "/songlink?query=");
        System.setProperty("onemusic.mojimUrl", base + "/mojim");
    }

    /** The lyrics: id, artist, title, file. */
    private List<String[]> lyrics() {
        List<String[]> lyrics = new ArrayList<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".lrc") && name.contains(" - "));
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                String[] parts = name.substring(0, name.length() - 4).split(" - ", 2);
                lyrics.add(new String[]{String.valueOf(i + 1), parts[0], parts[1], files[i].getPath()});
            }
        }
        return lyrics;
    }

    private static String normal(String text) {
        return text.toLowerCase().replace(" ", "").replace("'", "");
    }

    private static String utf16Hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_16LE);
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        StringBuilder body = new StringBuilder();
        String type = "text/plain; charset=utf-8";
        int status = 200;
        List<String[]> lyrics = lyrics();
        if (path.equals("/search")) {
            type = "text/xml; charset=utf-8";
            String title = utf16Hex(query.getOrDefault("title", ""));
            body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
            for (String[] lyric : lyrics) {
                if (normal(lyric[2]).equals(title)) {
                    body.append("<lrc id=\"").append(lyric[0]).append("\" artist=\"").append(xml(lyric[1]))
                            .append("\" title=\"").append(xml(lyric[2])).append("\"></lrc>");
                }
            }
            body.append("</result>");
        } else if (path.equals("/download") || path.startsWith("/lrc/") || path.startsWith("/mojim/lyric/")) {
            String id = path.equals("/download") ? query.get("id") : path.replaceAll("\\D", "");
            status = 404;
            for (String[] lyric : lyrics) {
                boolean codeOk = !path.equals("/download")
                        || Lyric.createCode(lyric[1], lyric[2], Integer.parseInt(lyric[0])).equals(query.get("code"));
                if (lyric[0].equals(id) && codeOk) {
                    status = 200;
                    String text = new String(Files.readAllBytes(new File(lyric[3]).toPath()), StandardCharsets.UTF_8);
                    if (path.startsWith("/mojim/")) {
                        type = "text/html; charset=utf-8";
                        text = "<html><body><dl><dd id=\"fsZx3\">" + text.replace("&", "&amp;").replace("<", "&lt;")
                                .replace("\n", "<br>") + "</dd></dl></body></html>";
                    }
                    body.append(text);
                }
            }
        } else if (path.equals("/songid") || path.equals("/songlink")) {
            type = "application/json; charset=utf-8";
            String wanted = query.getOrDefault("query", "");
            String title = path.equals("/songlink") && wanted.contains("-") ? wanted.substring(0, wanted.lastIndexOf('-')) : wanted;
            String base = base();
            List<String> items = new ArrayList<>();
            for (String[] lyric : lyrics) {
                if (!title.isEmpty() && normal(lyric[2]).contains(normal(title))) {
                    items.add(path.equals("/songid")
                            ? "{\"songid\":" + json(lyric[0]) + ",\"songname\":" + json(lyric[2]) + ",\"artistname\":" + json(lyric[1]) + "}"
                            : "{\"lrclink\":" + json(base + "/lrc/" + lyric[0]) + ",\"song_id\":" + json(lyric[0])
                            + ",\"title\":" + json(lyric[2]) + ",\"author\":" + json(lyric[1]) + "}");
                }
            }
            body.append(path.equals("/songid") ? "{\"song\":[" + String.join(",", items) + "]}"
                    : "{\"result\":{\"song_info\":{\"song_list\":[" + String.join(",", items) + "]}}}");
        } else if (path.startsWith("/mojim/") && path.endsWith(".html")) {
            type = "text/html; charset=utf-8";
            String title = URLDecoder.decode(path.substring("/mojim/".length(), path.length() - ".html".length()), "UTF-8");
            body.append("<html><body><dl><dd>Artist Album Title Year</dd>");
            for (String[] lyric : lyrics) {
                if (normal(lyric[2]).contains(normal(title))) {
                    body.append("<dd><span class=\"mxsh_ss2\"><a>").append(xml(lyric[1])).append("</a></span>")
                            .append("<span class=\"mxsh_ss3\"><a>Album</a></span><span class=\"mxsh_ss4\"><a href=\"/lyric/")
                            .append(lyric[0]).append(".htm\">").append(xml(lyric[2])).append("</a></span>")
                            .append("<span class=\"mxsh_ss5\">2020</span></dd>");
                }
            }
            body.append("</dl></body></html>");
        } else {
            status = 404;
        }
        reply(exchange, status, type, body.toString());
    }
}
