/*
 * Stand-in for the app's store page (Google Play can't be reached here): a small HTTP server on this machine whose
 * page names the published version as its softwareVersion, taken from the system property onemusic.storeVersion
 * at each request. setProperties() points CheckVersionApi at it.
 */
package com.belnofen.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StorePageServer {

    private HttpServer server;

    /** java com.belnofen.stubs.StorePageServer PORT */
    public static void main(String[] args) throws IOException {
        new StorePageServer().start(Integer.parseInt(args[0]));
    }

    /** Port 0 takes a free port; returns the one taken. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/store/apps/details", exchange -> {
            String page = "<html><body><h1>OneMusic</h1><div itemprop=\"softwareVersion\"> "
                    + System.getProperty("onemusic.storeVersion", "") + " </div></body></html>";
            byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Points CheckVersionApi's store page at this server. */
    public void setProperties() {
        System.setProperty("onemusic.storeUrl", "http://127.0.0.1:" + server.getAddress().getPort()
                + "/store/apps/details?id=com.belnofen.music");
    }
}
