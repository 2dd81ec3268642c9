package com.drasavik.ok;

import com.drarenex.videodownloader.DownloadApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The config server stand-in of stubs/config-server served on 127.0.0.1 for the tests, with the
 * stand-in's own base URL replaced by this server's, per-path overrides and request counts. Its
 * base URL goes into PREF_CONFIG_BASE_URL, so the app's config URLs reach it.
 */
final class StandInServer implements AutoCloseable {
    /**
     * Base URL written in the .txt files; it is swapped for base() whenever such a file is served
     * or read through text().
     */
    private static final String STAND_IN_BASE = "http://127.0.0.1:8765";
    /**
     * Keyed by request path and served as UTF-8 text instead of the file; tests put entries
     * directly, and the concurrent map lets the server thread read them.
     */
    final Map<String, String> mOverrides = new ConcurrentHashMap<>();
    /**
     * Counts are updated on the server's thread and read from the test's, hence the concurrent map
     * and atomic counters.
     */
    private final Map<String, AtomicInteger> mHits = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    StandInServer() throws IOException {
        // Port 0 lets the OS pick a free port, so parallel or repeated servers do not clash;
        // backlog 0 asks for the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counted before the lookup, so requests that end in 404 are counted too.
            mHits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            // An override wins even when a file exists at that path.
            byte[] body = mOverrides.containsKey(path) ? mOverrides.get(path).getBytes(StandardCharsets.UTF_8) : read(path);
            // Length -1 sends a 404 with no body; a 200 declares the exact byte count written
            // below.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        mServer.start();
        // The app's config URLs are built from this preference, so every fetch after this point
        // reaches this server.
        DownloadApplication.storeInDefaultPref(DownloadApplication.PREF_CONFIG_BASE_URL, base());
    }

    String base() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** A stand-in file as served: text files with this server's base URL. */
    String text(String path) throws IOException {
        return new String(read(path), StandardCharsets.UTF_8);
    }

    private byte[] read(String path) throws IOException {
        // Resolved against the working directory: "/config/config.txt" maps to
        // stubs/config-server/config/config.txt; null marks a missing file for a 404.
        File file = new File("stubs/config-server" + path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        // Only .txt files are rewritten; other files are served byte for byte.
        return path.endsWith(".txt")
                ? new String(data, StandardCharsets.UTF_8).replace(STAND_IN_BASE, base()).getBytes(StandardCharsets.UTF_8)
                : data;
    }

    int hits(String path) {
        AtomicInteger count = mHits.get(path);
        // A path never requested counts 0.
        return count == null ? 0 : count.get();
    }

    @Override
    public void close() {
        // Delay 0 stops at once without waiting for open exchanges.
        mServer.stop(0);
    }
}
