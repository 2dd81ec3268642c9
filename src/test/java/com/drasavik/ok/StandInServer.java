package com.drasavik.ok;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drarenex.videodownloader.DownloadApplication;
import com.drarenex.videodownloader.MainDownloadTabbedActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The config server stand-in of stubs/config-server served on 127.0.0.1 for the tests, with the
 * stand-in's own base URL replaced by this server's, per-path overrides and request counts. Its
 * base URL goes into PREF_CONFIG_BASE_URL, so the app's config URLs reach it.
 */
final class StandInServer implements AutoCloseable {
    private static final String STAND_IN_BASE = "http://127.0.0.1:8765";
    final Map<String, String> mOverrides = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> mHits = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    StandInServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            mHits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            byte[] body = mOverrides.containsKey(path) ? mOverrides.get(path).getBytes(StandardCharsets.UTF_8) : read(path);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        mServer.start();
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
        File file = new File("stubs/config-server" + path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        return path.endsWith(".txt")
                ? new String(data, StandardCharsets.UTF_8).replace(STAND_IN_BASE, base()).getBytes(StandardCharsets.UTF_8)
                : data;
    }

    int hits(String path) {
        AtomicInteger count = mHits.get(path);
        return count == null ? 0 : count.get();
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    /** Starts the launcher activity as the app's launcher intent does, on the given section. */
    static VPMainNavigation startMain(int tab) {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtra(MainDownloadTabbedActivity.INT_EXTRA_CUR_TAB, tab);
        VPMainNavigation activity = Robolectric.buildActivity(VPMainNavigation.class, launch).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper, frames included, for a moment. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Idles the main looper while background threads work, until the condition holds (bounded). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            settle();
            Thread.sleep(40);
        }
        settle();
    }
}
