/*
 * Stand-in for the poetry site, a server that can't be had here. It answers the three things the
 * app asks of it, on 127.0.0.1 at a free port, ignoring query parameters:
 * randid.aspx (one of its poem ids at random), version.aspx (its newest version and where the update
 * is) and app.apk (the update file). It runs in the JVM of the tests and of the start.
 */
package org.alrilix.android.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PoetrySite {
    private final HttpServer server;
    private final List<String> poemIds;
    private final int newestVersion;
    private final File update;
    private final Random random = new Random();

    public PoetrySite(List<String> poemIds, int newestVersion, File update) throws IOException {
        this.poemIds = new ArrayList<String>(poemIds);
        this.newestVersion = newestVersion;
        this.update = update;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/randid.aspx", ex -> send(ex, text("[{\"id\": \"" + randomId() + "\"}]")));
        server.createContext("/version.aspx", ex -> send(ex,
                text("{\"version\": " + this.newestVersion + ", \"url\": \"" + url() + "app.apk\"}")));
        server.createContext("/app.apk", ex -> send(ex, Files.readAllBytes(this.update.toPath())));
        server.start();
    }

    /** The site's address, ending in a slash, as the app's siteUrl wants it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String randomId() {
        return poemIds.get(random.nextInt(poemIds.size()));
    }

    private static byte[] text(String body) {
        return body.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
