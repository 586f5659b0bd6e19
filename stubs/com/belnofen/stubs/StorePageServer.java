/*
 * Stand-in for the app's store page (Google Play can't be reached here): a small HTTP server on this machine whose
 * page names the published version as its softwareVersion, taken from the system property onemusic.storeVersion
 * at each request. setProperties() points CheckVersionApi at it.
 */
package com.belnofen.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class StorePageServer extends StubServer {

    /** java com.belnofen.stubs.StorePageServer PORT */
    public static void main(String[] args) throws IOException {
        new StorePageServer().start(Integer.parseInt(args[0]));
    }

    @Override
    void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        reply(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>OneMusic</h1><div itemprop=\"softwareVersion\"> "
                + System.getProperty("onemusic.storeVersion", "") + " </div></body></html>");
    }

    /** Points CheckVersionApi's store page at this server. */
    public void setProperties() {
        System.setProperty("onemusic.storeUrl", base() + "/store/apps/details?id=com.belnofen.music");
    }
}
