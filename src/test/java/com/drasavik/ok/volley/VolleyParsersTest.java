/*
 * Robolectric tests of the Volley code against a local HttpServer. MetaCheckRequest fetches a list
 * and a meta value, keeps the list in a file cache and reuses it according to the stored meta, and
 * sendGetRequest sends the headers it is given. PKLinkFromWebPage and SCIpInfoparser pull a key
 * and an address out of page text. setUp resets the VolleySingleton instance, starts the server on
 * a free port and registers bodies by path. The server handler records each path hit and the last
 * User-Agent, while await() runs the main looper until the callbacks have logged the expected
 * number of events.
 */
package com.drasavik.ok.volley;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.drasavik.ok.HDVideoPlayerApplication;
import com.drasavik.ok.entity.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;

/** The Volley list request with its meta check and file cache, and the page parsers. */
@RunWith(RobolectricTestRunner.class)
public class VolleyParsersTest {
    /**
     * Response body for each path; any other path answers 404 with no body.
     */
    private final Map<String, String> mBodies = new HashMap<>();
    /**
     * Vector because the server thread adds hits while the test thread reads them.
     */
    private final List<String> mHits = new Vector<>(), mEvents = new Vector<>();
    private HttpServer mServer;
    private String mBase, mAgent;

    @Before
    public void setUp() throws Exception {
        // Clears the static instance, so the next use builds a fresh one rather than keeping one
        // from an earlier test.
        ReflectionHelpers.setStaticField(VolleySingleton.class, "mInstance", null);
        // Port 0 lets the system choose a free port, read back into mBase below.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = mBodies.containsKey(path) ? mBodies.get(path).getBytes("UTF-8") : null;
            mHits.add(path);
            mAgent = ex.getRequestHeaders().getFirst("User-Agent");
            // A length of -1 sends no body, which the 404 case needs; a 200 response gets the
            // exact byte count.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mBodies.put("/l", "{\"list\":[{\"t\":\"Caf\u00e9\",\"d\":\"a\",\"u\":\"u\"},{\"t\":\"B\",\"d\":\"b\",\"u\":\"v\",\"th\":-1}]}");
        // The meta value, expected to be stored as a string preference keyed by the full meta
        // address.
        mBodies.put("/m", "7");
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /**
     * Starts a list request whose callbacks only log events, then waits until the log holds the
     * given total. The totals add up across calls in one test.
     */
    private void start(String list, String meta, int events) throws Exception {
        new MetaCheckRequest(mBase + list, mBase + meta, new PluginsData()) {
            // Logs whether the cached data held a list and returns that result to the request.
            public boolean onResponseCached(IParsable p) {
                mEvents.add("cached " + (((PluginsData) p).getPluginsList() != null));
                return ((PluginsData) p).getPluginsList() != null;
            }
            public void onNoMetachanged() { mEvents.add("same"); }
            public void onResponse(IParsable p) {
                List<PluginApp> apps = ((PluginsData) p).getPluginsList();
                mEvents.add(apps.size() + " " + apps.get(0).getTitle());
            }
            public void onErrorResponse(VolleyError e) { mEvents.add("error " + (e instanceof ParseError)); }
        }.start();
        await(events);
    }

    private void await(int events) throws Exception {
        // Up to 300 rounds of 20 ms looper time plus a 10 ms real sleep: the sleep lets the server
        // thread answer, and the looper runs the callbacks posted back to the main thread.
        for (int i = 0; i < 300 && mEvents.size() < events; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // The event log is the failure message, so a missing or extra event shows what did arrive.
        assertEquals(mEvents.toString(), events, mEvents.size());
    }

    @Test
    public void listIsFetchedCachedAndKeptWhileMetaIsSame() throws Exception {
        // Totals 2, 4 and 6. Run 1 has no cache and fetches both addresses. Run 2 reads the cache
        // and fetches both again. Run 3 reads the cache and reports the meta as unchanged without
        // any request, as the hit list confirms.
        for (int i = 1; i <= 3; i++) start("/l", "/m", 2 * i);
        assertEquals(Arrays.asList("cached false", "1 Caf\u00e9", "cached true", "1 Caf\u00e9", "cached true", "same"), mEvents);
        assertEquals(Arrays.asList("/l", "/m", "/l", "/m"), mHits);
        assertEquals("7", HDVideoPlayerApplication.getStringPref(mBase + "/m"));
    }

    @Test
    public void badListIsNotCachedAndFailedMetaStillFetchesList() throws Exception {
        // An entry without a "t" title makes the list fail to parse.
        mBodies.put("/bad", "{\"list\":[{\"d\":\"no title\",\"u\":\"u\"}]}");
        start("/bad", "/m", 2);
        // The failure comes as a ParseError, and the cache check below shows the bad list was not
        // stored.
        assertEquals("error true", mEvents.get(mEvents.size() - 1));
        assertNull(VollyUtility.getCacheData(HDVideoPlayerApplication.getContext(), mBase + "/bad"));
        // The meta address answers 404, yet the list is still fetched and delivered. The second
        // run makes only the /l request.
        start("/l", "/none", 4);
        start("/l", "/none", 6);
        assertEquals(Arrays.asList("/bad", "/l", "/none", "/l"), mHits);
        assertEquals("1 Caf\u00e9", mEvents.get(mEvents.size() - 1));
        // No meta preference is stored when the meta request fails.
        assertNull(HDVideoPlayerApplication.getStringPref(mBase + "/none"));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "UA1");
        // Sends the given headers and the parsed meta to the listener; no error listener is
        // passed.
        VollyUtility.sendGetRequest(mBase + "/m", new EntityMetaData(), p -> mEvents.add(((EntityMetaData) p).getMeta()), null, headers);
        await(7);
        assertEquals("7", mEvents.get(6));
        // The server saw the User-Agent given in the headers map.
        assertEquals("UA1", mAgent);
    }

    @Test
    public void pageParsersFindKeyAndAddress() throws Exception {
        // The expected "K:acef" is the prefix plus "abcdef" without its characters at positions 1
        // and 3, counted from 0. The address is the quoted one containing "/getip", with the "var
        // add" string appended.
        PKLinkFromWebPage page = new PKLinkFromWebPage("1&3", "K:", "pk=\"", "/getip", "var add");
        page.parseData("x pk=\"abcdef\"; u='http://h/getip'; var add = \"?x=1\";");
        assertEquals("K:acef", page.getPkString());
        assertEquals("http://h/getip?x=1", page.getmIpUrl());
        // With nulls for the other terms, only the key after its start marker is read.
        page = new PKLinkFromWebPage(null, "K:", "pk=\"", null, null);
        page.parseData("var pk=\"abc\";");
        assertEquals("K:abc", page.getPkString());
        // A blocking notice in the page sets mIsGovBlocked.
        page.parseData("<h1>This site has been blocked by order</h1>");
        assertTrue(page.mIsGovBlocked);
        SCIpInfoparser ip = new SCIpInfoparser();
        // The empty fmsUrl is skipped and the first non-empty one is taken.
        ip.parseData("{\"channelsList\":[{\"fmsUrl\":\"\"},{\"fmsUrl\":\"rtmp://a\"}]}");
        assertEquals("rtmp://a", ip.mIpAddress);
        // A plain "ip=" form is also read, replacing the earlier address.
        ip.parseData("ip=1.2.3.4");
        assertEquals("1.2.3.4", ip.mIpAddress);
    }
}
