package com.drarenex.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * A file server on 127.0.0.1 for the download tests. Files answer Range with 206, those under
 * /plain/ ignore it (always 200); those with /slow/ in the path send 256 bytes every 50 ms while
 * mHold is set; those with /cut/ send only the first half of a range the first time it is asked
 * for. /page.html is an HTML page and every other path is a 404. Requests are logged as
 * "path range".
 */
final class DownloadTestServer implements AutoCloseable {
    final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    volatile boolean mHold;
    private final HttpServer mServer;

    DownloadTestServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    String url(String inPath) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + inPath;
    }

    /** Serves inSize random bytes at inPath and returns them. */
    byte[] put(String inPath, int inSize) {
        byte[] data = new byte[inSize];
        new Random(inSize).nextBytes(data);
        mFiles.put(inPath, data);
        return data;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            mRequests.add(path + " " + range);
            if (path.equals("/page.html")) {
                byte[] page = "<html><body><video src=\"v.mp4\"></video></body></html>".getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, page.length);
                ex.getResponseBody().write(page);
                return;
            }
            byte[] data = mFiles.get(path);
            if (data == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            int from = 0;
            int to = data.length - 1;
            int code = 200;
            if (range != null && !path.startsWith("/plain/")) {
                String[] r = range.substring("bytes=".length()).split("-", -1);
                from = Integer.parseInt(r[0]);
                if (!r[1].isEmpty()) {
                    to = Math.min(to, Integer.parseInt(r[1]));
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            boolean cut;
            synchronized (mRequests) {
                cut = range != null && path.contains("/cut/") && Collections.frequency(mRequests, path + " " + range) == 1;
            }
            // a cut answer is chunked, so the client sees a clean end of the body after the half
            ex.sendResponseHeaders(code, cut ? 0 : to - from + 1);
            if (cut) {
                to = from + (to - from) / 2;
            }
            OutputStream out = ex.getResponseBody();
            boolean slow = path.contains("/slow/");
            for (int pos = from; pos <= to; ) {
                int n = Math.min(slow && mHold ? 256 : 64 * 1024, to - pos + 1);
                out.write(data, pos, n);
                out.flush();
                pos += n;
                if (slow && mHold) {
                    Thread.sleep(50);
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    boolean requested(String inPathAndRange) {
        synchronized (mRequests) {
            return mRequests.contains(inPathAndRange);
        }
    }

    @Override
    public void close() {
        mHold = false;
        mServer.stop(0);
    }

    /** Idles the main looper until the condition holds; fails after inMillis. */
    static void await(String inWhat, long inMillis, Callable<Boolean> inCondition) throws Exception {
        long end = System.currentTimeMillis() + inMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (inCondition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + inWhat);
            }
            Thread.sleep(20);
        }
    }
}
