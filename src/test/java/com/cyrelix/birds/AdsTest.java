/*
 * Checks the ad selection in two ways. The first test runs AdsRunnable directly against a local
 * HTTP server, once answering normally, once with a 404 and once with the server stopped, and
 * records what the listener hears. The second test seeds stored preferences, starts MainActivity,
 * calls onSelectAd by hand, and inspects both the saved preferences and which banner views sit in
 * the bottom toolbar.
 */
package com.cyrelix.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdsTest {
    /**
     * Overwritten by the listener on each fetch, so each assertion reads the latest result.
     */
    String got;
    boolean ok;

    /**
     * run is called directly, so the request finishes on the test thread before fetch returns, and
     * the fields are already set.
     */
    void fetch(String url) {
        AdsRunnable r = new AdsRunnable(RuntimeEnvironment.getApplication(), new AdsListener() {
            public void onSelectAd(String name, boolean r) {
                got = name;
                ok = r;
            }
        }, "1.0");
        r.ad_urlConfig = url;
        r.run();
    }

    @Test
    public void configRequestHandsOnTheFirstSegmentOrHashOnFailure() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The body holds segments separated by "####"; a good response is expected to hand on
            // "3", the first segment.
            byte[] body = "3####2####1".getBytes(StandardCharsets.UTF_8);
            // Any path of /gone answers 404 with the same body, which the test expects to be
            // treated as a failure.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/gone") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/?id=%s&pkg=%s&v=%s&lc=%s";
        fetch(url);
        assertEquals("3", got);
        assertTrue(ok);
        fetch(url.replace("/?", "/gone?"));
        assertEquals("#", got);
        assertEquals(false, ok);
        // With the server stopped the connection itself fails, which is expected to give the same
        // "#" and false as the 404.
        server.stop(0);
        fetch(url);
        assertEquals("#", got);
        assertEquals(false, ok);
    }

    /**
     * A banner counts as shown when any direct child of the bottom toolbar is an instance of its
     * class.
     */
    static boolean shows(Class<?> banner) {
        for (int i = 0; i < MainActivity.bottomToolbar.getChildCount(); i++)
            if (banner.isInstance(MainActivity.bottomToolbar.getChildAt(i))) return true;
        return false;
    }

    @Test
    public void aGoodChoiceIsStoredAndShownABadOneIsNotStoredAndAFreshOneIsReused() throws Exception {
        // A choice stamped an hour ago, paired with "2".
        long hourAgo = System.currentTimeMillis() - 3600000L;
        MainActivityTest.prefs().edit().putLong("ad_time", hourAgo).putString("ad_param", "2").commit();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // The start reuses the stored "2" five seconds on, with no request that could replace it.
        for (int i = 0; i < 100 && !shows(com.adsdk.sdk.banner.AdView.class); i++) {
            Thread.sleep(100);
            MainActivityTest.idle();
        }
        assertTrue(shows(com.adsdk.sdk.banner.AdView.class));
        // The stored time is unchanged, so the start did not treat the hour-old choice as a new
        // one.
        assertEquals(hourAgo, MainActivityTest.prefs().getLong("ad_time", 0));

        // A good result: "3" replaces the stored choice, its banner appears, and ad_time moves
        // forward.
        a.onSelectAd("3", true);
        MainActivityTest.idle();
        assertTrue(shows(com.inmobi.androidsdk.IMAdView.class));
        assertEquals("3", MainActivityTest.prefs().getString("ad_param", ""));
        assertTrue(MainActivityTest.prefs().getLong("ad_time", 0) > hourAgo);

        int banners = MainActivity.bottomToolbar.getChildCount();
        // A failed result keeps the stored "3", picks a current_ad in 1..3, and adds one more
        // banner once the looper runs.
        a.onSelectAd("#", false);
        assertTrue(a.current_ad >= 1 && a.current_ad <= 3);
        assertEquals("3", MainActivityTest.prefs().getString("ad_param", ""));
        MainActivityTest.idle();
        assertEquals(banners + 1, MainActivity.bottomToolbar.getChildCount());
    }
}
