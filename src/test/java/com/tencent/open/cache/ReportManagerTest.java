/*
 * Checks ReportManager's paths to the server: reports batched or forced as one JSON post, events
 * as form posts, one-off GET and POST requests, and StatReporter's speed GET. It also checks the
 * manager's sampling, retry and batch-size rules. Each test resets the ReportManager and
 * ObjectCacheHelper singletons and starts a StatsServer as proxy, so requests from the SDK's
 * client land on it. Failed sends are kept in the object cache under report_cache or event_cache
 * and go out with the next send; the tests watch this by polling the cache.
 */
package com.tencent.open.cache;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.open.b.StatReporter;
import com.tencent.open.utils.AppContext;
import com.tencent.open.utils.k;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StatsServer server = new StatsServer();

    @Before
    public void setUp() throws Exception {
        AppContext.setContext(context);
        ReportManager.instance = null;
        ObjectCacheHelper.instance = null;
        server.startAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the settings common to all apps, the file ReportStore opens for a null app id, from
     * which ReportConfig reads sample_rate_<cgi>.
     */
    private void setting(String key, int value) {
        context.getSharedPreferences("open_sdk_settings", 0).edit().putInt(key, value).commit();
    }

    /**
     * Splits a URL-encoded form body into decoded fields; the limit of 2 keeps any '=' inside a
     * value.
     */
    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
        }
        return fields;
    }

    /**
     * A report post carries its JSON in the form field "data", with the list of reports under
     * "reports".
     */
    private JSONArray reports(StatsServer.Request request) throws Exception {
        assertEquals("POST", request.method);
        assertEquals("http://stat.open.qq.com/report.cgi", request.uri);
        return new JSONObject(form(request.body).get("data")).getJSONArray("reports");
    }

    /** Waits until the cache holds as many items under the key. */
    private void awaitCached(String key, int count) throws Exception {
        // Polls up to 200 times at 25 ms, about 5 seconds, because caching after a failed send
        // happens off the test thread.
        for (int i = 0; i < 200 && ObjectCacheHelper.getInstance().loadList(key).size() != count; i++) {
            Thread.sleep(25);
        }
        assertEquals(count, ObjectCacheHelper.getInstance().loadList(key).size());
    }

    @Test
    public void forcedReportArrivesAsOneJsonPostWithCallerAndDeviceFields() throws Exception {
        ReportManager.getInstance().addReport(k.a("login", "ok"), "cgi", true);
        JSONArray reports = reports(server.next(10000));
        assertEquals(1, reports.length());
        JSONObject report = reports.getJSONObject(0);
        // Caller fields keep the Bundle keys "0" and "1" from k.a, and device fields are added
        // beside them.
        assertEquals("login", report.getString("0"));
        assertEquals("ok", report.getString("1"));
        assertEquals("android", report.getString("platform"));
        assertEquals("320x470", report.getString("resolution"));
        assertEquals("robolectric", report.getString("model"));
        assertEquals(context.getPackageName(), report.getString("app_id"));
        // A forced report goes out once: no second request arrives within 300 ms.
        assertNull(server.next(300));
    }

    @Test
    public void fiveUnforcedReportsArriveAsOneBatch() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Unforced reports wait; the fifth makes a batch due (isReportDue("report", 5)), and
            // all five go in one post.
            ReportManager.getInstance().addReport(k.a("r" + i), "cgi", false);
        }
        assertEquals(5, reports(server.next(10000)).length());
    }

    @Test
    public void reportThatFailsIsKeptAndSentWithTheNextBatch() throws Exception {
        // The port that startAsProxy left in http.proxyPort is kept. Stopping the server makes the
        // first forced send fail, and restarting on the same port lets the next send through.
        int port = Integer.parseInt(System.getProperty("http.proxyPort"));
        server.stop();
        ReportManager.getInstance().addReport(k.a("first"), "cgi", true);
        awaitCached("report_cache", 1);

        server.start(port);
        ReportManager.getInstance().addReport(k.a("second"), "cgi", true);
        JSONArray reports = reports(server.next(10000));
        assertEquals(2, reports.length());
        // The new report comes first and the cached one after it, and the cache empties once the
        // batch is sent.
        assertEquals("second", reports.getJSONObject(0).getString("0"));
        assertEquals("first", reports.getJSONObject(1).getString("0"));
        awaitCached("report_cache", 0);
    }

    @Test
    public void eventIsPostedAndKeptWhenThePostFails() throws Exception {
        int port = Integer.parseInt(System.getProperty("http.proxyPort"));
        server.stop();
        ReportManager.getInstance().reportEvent("cgi_a", SystemClock.elapsedRealtime() - 30, 0, 100, 7, "", true);
        awaitCached("event_cache", 1);

        server.start(port);
        ReportManager.getInstance().reportEvent("cgi_b", SystemClock.elapsedRealtime() - 40, 0, 200, 0, "", true);
        StatsServer.Request request = server.next(10000);
        assertEquals("http://stat.open.qq.com/event.cgi", request.uri);
        Map<String, String> fields = form(request.body);
        assertEquals("cgi_b", fields.get("0_cgi"));
        assertEquals("0", fields.get("0_ret_code"));
        assertEquals("200", fields.get("0_size"));
        // Cost is the time since the given start: started 40 ms earlier, it reads "40". Fields are
        // prefixed by index, 0_ for the new event and 1_ for the cached one.
        assertEquals("40", fields.get("0_cost"));
        assertEquals("cgi_a", fields.get("1_cgi"));
        assertEquals("7", fields.get("1_ret_code"));
        assertTrue(fields.get("1_device_info").contains("&model=robolectric&"));
        awaitCached("event_cache", 0);
    }

    @Test
    public void oneOffRequestsAndSpeedReport() throws Exception {
        // The method is matched regardless of case: "get" sends a GET with the bundle appended to
        // the url ending in '?', and "a b" encodes as a+b.
        ReportManager.getInstance().sendHttpRequest("http://stat.open.qq.com/get?", "get", k.a("a b"), false);
        StatsServer.Request get = server.next(10000);
        assertEquals("GET", get.method);
        assertEquals("http://stat.open.qq.com/get?0=a+b", get.uri);

        ReportManager.getInstance().sendHttpRequest("http://stat.open.qq.com/post", "POST", k.a("a b"), false);
        StatsServer.Request post = server.next(10000);
        assertEquals("POST", post.method);
        assertEquals("0=a+b", post.body);

        // A method other than GET or POST sends nothing.
        ReportManager.getInstance().sendHttpRequest("http://stat.open.qq.com/put", "PUT", k.a("a"), false);
        assertNull(server.next(500));

        // The speed GET carries type, code, cost, count and value in its query; data holds a
        // further encoded form whose field "0" reads "3", the type passed in.
        StatReporter.getInstance().reportSpeed(3, "key", "value", "detail", "", SystemClock.elapsedRealtime(), 9, 1, "");
        StatsServer.Request speed = server.next(10000);
        assertEquals("GET", speed.method);
        assertTrue(speed.uri, speed.uri.startsWith("http://speed.stat.qq.com/code.cgi?type=3&code=9&cost=0&count=1&value=value&data="));
        assertEquals("3", form(URLDecoder.decode(speed.uri.split("&data=")[1], "UTF-8")).get("0"));
    }

    @Test
    public void samplingBatchingAndRetryRules() {
        ReportManager manager = ReportManager.getInstance();
        // A Random fixed at 50 makes sampling deterministic: the draw passes at rate 100 and fails
        // at rate 50, so it is kept only when below the rate.
        manager.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 50;
            }
        };
        // Only the kinds "report" and "event" can be sampled. For events the second argument is a
        // return code: a non-numeric code or 0 is not sampled, and 7 is.
        assertFalse(manager.shouldSample("", "cgi"));
        assertFalse(manager.shouldSample("other", "cgi"));
        assertTrue(manager.shouldSample("report", "cgi"));
        setting("sample_rate_cgi", 50);
        assertFalse(manager.shouldSample("report", "cgi"));
        assertFalse(manager.shouldSample("event", "not a code"));
        assertFalse(manager.shouldSample("event", "0"));
        assertTrue(manager.shouldSample("event", "7"));

        // Retry limits default to 10 for code 0 and to 100 for other codes, and follow
        // success_sample_rate or failure_sample_rate once those are set.
        assertEquals(10, manager.getRetryLimit(0));
        assertEquals(100, manager.getRetryLimit(7));
        setting("success_sample_rate", 60);
        setting("failure_sample_rate", 30);
        assertEquals(60, manager.getRetryLimit(0));
        assertEquals(30, manager.getRetryLimit(7));

        // Reports fall due at a count of 5, events at event_batch_size once it is set to 2, and
        // other kinds at any count, even 0.
        assertFalse(manager.isReportDue("report", 4));
        assertTrue(manager.isReportDue("report", 5));
        setting("event_batch_size", 2);
        assertTrue(manager.isReportDue("event", 2));
        assertFalse(manager.isReportDue("event", 1));
        assertTrue(manager.isReportDue("other", 0));
    }
}
