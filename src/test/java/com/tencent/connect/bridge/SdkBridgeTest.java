/*
 * Checks that SdkBridge passes logins and events on to StatService only after init, and only while
 * the per-app setting stat_enabled is true. The setting lives in the SharedPreferences file
 * open_sdk_settings_1001, which is the name ReportStore builds for app id 1001. The test therefore
 * writes that file directly before calling init.
 */
package com.tencent.connect.bridge;

import static org.junit.Assert.*;

import android.app.Application;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.AppContext;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {

    @Test
    public void loginsAndEventsReachTheStatServiceWhileItsFlagIsSet() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        QQToken token = new QQToken("1001");
        token.setOpenId("open-id");
        // events is static and outlives a single test, so it is cleared first to keep the counts
        // exact.
        StatService.events.clear();

        SdkBridge.reportLogin(app, token);
        SdkBridge.sendEvent(app, token, "share", "qq");
        // Before init has run with the flag set, neither the login nor the event reaches
        // StatService.
        assertNull(StatService.reportedQQ);
        assertTrue(StatService.events.isEmpty());

        app.getSharedPreferences("open_sdk_settings_1001", 0).edit().putBoolean("stat_enabled", true).commit();
        SdkBridge.init(app, token);
        assertEquals("1001", StatService.appKey);
        SdkBridge.reportLogin(app, token);
        SdkBridge.sendEvent(app, token, "share", "qq", "ok");
        assertEquals("open-id", StatService.reportedQQ);
        assertEquals(Collections.singletonList(Arrays.asList("share", "qq", "ok")), StatService.events);

        // Once the flag is cleared again, the next event is dropped: the list keeps its one entry
        // and StatConfig.enabled reads false.
        app.getSharedPreferences("open_sdk_settings_1001", 0).edit().putBoolean("stat_enabled", false).commit();
        SdkBridge.sendEvent(app, token, "later");
        assertFalse(StatConfig.enabled);
        assertEquals(1, StatService.events.size());
    }
}
