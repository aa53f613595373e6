/*
 * Helpers shared by the tests and AppStart. idleUntil drains the main looper in 10 ms steps, so
 * callbacks that worker threads post get run, and it reports whether the condition finally holds
 * rather than throwing. updateFile makes a zero-filled temporary file of a given size. serve
 * starts a loopback HTTP server that answers every path with one body.
 */
package org.alrilix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start share: running the main thread until work from the app's worker
 * threads has come back, and a site that gives one fixed answer, for the answers the site stand-in
 * never gives.
 */
public final class Host {

    /** Runs posted main-thread work until done holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is ten seconds from now, so a condition that never holds costs that long
        // and then returns false.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                // The condition is read once more here, so a result that arrives just after the
                // deadline still counts.
                return done.getAsBoolean();
            }
            Thread.sleep(10);
        }
    }

    /** An update file of the given size for the site stand-in, removed when the JVM ends. */
    public static File updateFile(int size) throws IOException {
        File update = File.createTempFile("update", ".apk");
        update.deleteOnExit();
        // The array is all zero bytes; size 0 gives an empty file.
        Files.write(update.toPath(), new byte[size]);
        return update;
    }

    /** Serves body for every path on 127.0.0.1 and returns its address, ending in a slash. */
    public static String serve(String body) throws IOException {
        // Port 0 lets the system pick a free port. Nothing stops this server, so it runs until the
        // JVM ends.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The length sent is the UTF-8 byte count, not the char count, so non-ASCII bodies
            // arrive whole.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The trailing slash lets callers append page paths to it, as they do to App.siteUrl.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
