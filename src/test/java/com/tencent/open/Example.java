/*
 * Walks an app through each part of the SDK in one Robolectric run and prints what comes back
 * instead of asserting it. A StatsServer started as proxy catches the SDK's HTTP traffic, and
 * printNext shows the next request it received, decoded. The steps run in order: logging to
 * external storage, the object cache, the reports and requests of ReportManager and StatReporter,
 * device and network info, the stat bridge, the keyboard-aware layout, then the masked password
 * field.
 */
package com.tencent.open;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.BaseInputConnection;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.bridge.SdkBridge;
import com.tencent.open.b.DeviceInfo;
import com.tencent.open.b.NetworkUtils;
import com.tencent.open.b.StatReporter;
import com.tencent.open.cache.ObjectCacheHelper;
import com.tencent.open.cache.ReportManager;
import com.tencent.open.log.LogConstants;
import com.tencent.open.log.LogUtil;
import com.tencent.open.utils.AppContext;
import com.tencent.open.utils.k;
import com.tencent.open.view.KeyboardAwareLayout;
import com.tencent.open.web.security.SecureInputConnection;
import com.tencent.open.web.security.SecureJsInterface;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stats.StatsServer;

/** An app's use of each part of the SDK, with what came back printed: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final StatsServer server = new StatsServer();

    /**
     * Blocks up to 10000 ms for the server's next request; uri and body are URL-decoded so the
     * printed form fields read plainly.
     */
    private void printNext(String what) throws Exception {
        StatsServer.Request r = server.next(10000);
        System.out.println(what + ": " + r.method + " " + URLDecoder.decode(r.uri, "UTF-8") + " " + URLDecoder.decode(r.body, "UTF-8"));
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        // Started before any SDK call, so requests from the client of HttpUtils, which follows the
        // system proxy, land on this server.
        server.startAsProxy();

        // LogTest shows nothing is written while storage is unmounted, so the state is set before
        // any line is logged.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < 30; i++) {
            LogUtil.i("example", "log line " + i);
        }
        File logDir = new File(Environment.getExternalStorageDirectory(), LogConstants.LOG_DIR_PATH);
        // Lines reach the file asynchronously (LogTest polls for them too), so this pause comes
        // before the directory is listed.
        Thread.sleep(500);
        for (File file : logDir.listFiles()) {
            System.out.println("log file " + file.getName() + ": " + Files.readAllLines(file.toPath()).get(0));
        }

        ObjectCacheHelper.getInstance().saveList("example", new ArrayList<Serializable>(Arrays.asList("a", "b")));
        System.out.println("cache: " + ObjectCacheHelper.getInstance().loadList("example"));

        // k.a puts "login" and "ok" under keys "0" and "1"; true forces the report out at once
        // instead of waiting for a batch of five.
        ReportManager.getInstance().addReport(k.a("login", "ok"), "example_cgi", true);
        printNext("report");
        // A start 25 ms in the past gives a cost of about 25; 512 is the size field and 0 the
        // return code, in the argument order ReportManagerTest checks.
        ReportManager.getInstance().reportEvent("example_cgi", SystemClock.elapsedRealtime() - 25, 0, 512, 0, "", true);
        printNext("event");
        // For a GET the encoded bundle is appended to the url, which ends in '?', so the query
        // becomes 0=x.
        ReportManager.getInstance().sendHttpRequest("http://stat.open.qq.com/ping?", "GET", k.a("x"), false);
        printNext("request");
        // reportSpeed sends a GET whose query carries type, code, cost, count, value and a data
        // field, as ReportManagerTest checks.
        StatReporter.getInstance().reportSpeed(1, "example", "value", "", "", SystemClock.elapsedRealtime(), 0, 1, "");
        printNext("speed report");

        System.out.println("device: screen " + DeviceInfo.getScreenSize(app) + ", " + DeviceInfo.getDeviceInfo(app));
        System.out.println("network: " + NetworkUtils.getNetworkTypeCode(app) + " " + NetworkUtils.getNetworkType(app) + " " + NetworkUtils.getNetworkDetail(app));

        QQToken token = new QQToken("1001");
        token.setOpenId("example-open-id");
        // The per-app stat_enabled flag must be set before init for the login and event to reach
        // StatService.
        app.getSharedPreferences("open_sdk_settings_1001", 0).edit().putBoolean("stat_enabled", true).commit();
        SdkBridge.init(app, token);
        SdkBridge.reportLogin(app, token);
        SdkBridge.sendEvent(app, token, "share", "qq");
        System.out.println("stat service: qq " + StatService.reportedQQ + ", events " + StatService.events);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardAwareLayout layout = new KeyboardAwareLayout(activity);
        activity.setContentView(layout);
        layout.setListener(new KeyboardAwareLayout.KeyboardListener() {
            public void onKeyboardShown(int height) {
                System.out.println("keyboard shown, height " + height);
            }

            public void onKeyboardHidden() {
                System.out.println("keyboard hidden");
            }
        });
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The two measures change the layout's height from half the display to all of it; the
        // listener prints whatever the layout reports for that change.
        layout.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.EXACTLY));
        layout.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // The editable BaseInputConnection holds what the wrapper commits. With isPWDEdit set,
        // each of the six printable letters of "secret" becomes '*', so the field holds "******".
        BaseInputConnection field = new BaseInputConnection(new View(activity), true);
        SecureJsInterface.isPWDEdit = true;
        new SecureInputConnection(field, false).commitText("secret", 1);
        System.out.println("password field holds: " + field.getEditable());
        server.stop();
    }
}
