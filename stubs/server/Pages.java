/*
 * Part of the stand-in for the app's own backend (see StubServer): the web pages the app opens
 * (privacy policy, user agreement, close-account terms under ApiService.ApiUrls' paths, and the pages that
 * the data's cards link to under /h5/), from data.json, by the page's file name.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;

final class Pages {

    private static final String PREFIX = "/h5/";

    private Pages() {
    }

    /** The page of the path, naming the channel the request carries; null for an unknown page. */
    static String page(JsonObject data, String path, Map<String, String> query) {
        if (!path.startsWith(PREFIX) || !path.endsWith(".html")) {
            return null;
        }
        JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(
                path.substring(path.lastIndexOf('/') + 1, path.length() - ".html".length()));
        if (page == null) {
            return null;
        }
        String channel = query.containsKey("channel") ? escape(query.get("channel")) : "";
        String title = escape(page.get("title").getAsString());
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + escape(page.get("body").getAsString()) + "</p><p>channel: " + channel
                + "</p></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
