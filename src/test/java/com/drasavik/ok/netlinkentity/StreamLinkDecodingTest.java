/*
 * Robolectric tests of the stream link code, with every page body passed straight to parseData and
 * no network used. PlayerLinkUtility.getUrlInfoForMMSCA splits a link made of "$http-" terms into
 * a DecodedUrlInfo holding request headers, player headers, an ad type and the terms to look for.
 * The LinkfromMMSCBParser and TokenObj built from that info then read the stream and token
 * addresses from a page or token answer. LinkfromPagehandler collects quoted addresses by
 * extension, getLinkEmbededBetween cuts text between two markers, and LinkfromWebPagehandler puts
 * given script into a page.
 */
package com.drasavik.ok.netlinkentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import com.drasavik.ok.utils.UserAgentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/** A stream link decoded into headers and page terms, then its page and token answer parsed. */
@RunWith(RobolectricTestRunner.class)
public class StreamLinkDecodingTest {
    /**
     * Never fetched. It is the page address that the relative token address is resolved against,
     * and the value the player Referer header is expected to copy.
     */
    private static final String RAW = "http://127.0.0.1:9/tv/page.html";

    /**
     * NO_WRAP keeps the encoded text on one line, so it fits inside a single quoted value in the
     * page.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void linkGivesHeadersAndItsPageTheStreamAndTokenUrls() throws Exception {
        // Expected below: the user-agent term 60 yields the default agent with "53" replaced by
        // "60", and "plhead-Referer=url" gives a player Referer equal to the raw page address. The
        // term spelled "refferer" sets the request Referer, and "adm-typ" sets ad type 3.
        DecodedUrlInfo info = PlayerLinkUtility.getUrlInfoForMMSCA("httphost://$http-raw=" + RAW
                + "$http-refferer=http://127.0.0.1:9/$http-user-agent=60$http-bsstart=varsrc=\""
                + "$http-tknstart=tkn=\"$http-plhead-Referer=url$http-adm-typ=3");
        HashMap<String, String> headers = info.getHeader();
        assertEquals(UserAgentUtils.DEFAULT_USER_AGENT.replace("53", "60"), headers.get("User-Agent"));
        assertEquals("http://127.0.0.1:9/", headers.get("Referer"));
        assertEquals(RAW, info.getPlayerHeader().getString("Referer"));
        assertEquals(3, info.getAdmobAdType());

        LinkfromMMSCBParser page = new LinkfromMMSCBParser(info);
        // The page writes "var src = " with spaces while the start term is "varsrc=", yet the
        // expected stream address is found, so the match is made across that whitespace; the value
        // is base64 and comes back decoded.
        page.parseData("<script>\n var src = \"" + b64("http://127.0.0.1:9/live.m3u8")
                + "\";\n var tkn = \"token.php\";</script>");
        assertEquals("http://127.0.0.1:9/live.m3u8", page.mUrlPart1);
        // The relative "token.php" is resolved against RAW's folder, /tv/.
        assertEquals("http://127.0.0.1:9/tv/token.php", page.mTokenUrlpart);

        LinkfromPagehandler links = new LinkfromPagehandler("m3u8");
        // Single- and double-quoted, relative and absolute addresses are all kept, in page order.
        links.parseData("'a/1.m3u8' 'a/2.m3u8' \"http://h/3.m3u8\" 'a/4.m3u8'");
        assertEquals(Arrays.asList("a/1.m3u8", "a/2.m3u8", "http://h/3.m3u8", "a/4.m3u8"), links.getUrlsInPage());
        // A second parse replaces the earlier results, and the unquoted "a.m3u8" is not picked up.
        links.parseData("<a href=\"a/5.m3u8\">5</a> a.m3u8");
        assertEquals(Arrays.asList("a/5.m3u8"), links.getUrlsInPage());
    }

    /** The end term is looked for after the start term, even where the start term holds it. */
    @Test
    public void tokenEndsAfterItsStartAndItsBase64FlagCanBeSet() throws Exception {
        // The start term ends with a quote that is also the end term; getting "abc" rather than an
        // empty string shows the end is searched for only after the start term.
        assertEquals("abc", PlayerLinkUtility.getLinkEmbededBetween("{\"t\":\"abc\"}", "\"t\":\"", "\"", false));
        DecodedUrlInfo info = PlayerLinkUtility.getUrlInfoForMMSCA(
                "$http-tknrspstart={\"t\":\"$http-tknresponseencod=1$http-bstoken=1$http-tknstart=k='$http-tknend='");
        TokenObj token = new TokenObj(info);
        token.parseData("{\"t\":\"" + b64("hi") + "\"}");
        assertEquals("hi", token.mToken);
        LinkfromMMSCBParser page = new LinkfromMMSCBParser(info);
        page.parseData("k='" + b64("http://127.0.0.1:9/t") + "'");
        assertEquals("http://127.0.0.1:9/t", page.mTokenUrlpart);
    }

    /** Script text given with the link takes the page's function name as it is, "$" included. */
    @Test
    public void customScriptTakesTheFunctionNameLiterally() throws Exception {
        // The page's function call "$1u()" must replace the placeholder as plain text; a regex
        // replacement would read "$1" as a group reference.
        LinkfromWebPagehandler handler = new LinkfromWebPagehandler(null, null, null,
                "<script>go(" + LinkfromWebPagehandler.PLACEHOLDER_TO_FUNCTION + ")</script>", 0);
        // parseData returns false for this page.
        assertFalse(handler.parseData("<body><script>p={\"file\": $1u()};</script></body>"));
        // The script, with the placeholder filled, is inserted just before </body>.
        assertEquals("<body><script>p={\"file\": $1u()};</script><script>go($1u())</script></body>",
                handler.getmWebData());
    }
}
