/*
 * Checks NetworkUtils and DeviceInfo against a fake telephony provider and a shadowed
 * ConnectivityManager. PreferApnProvider is registered under the authority "telephony". It answers
 * every query with one row of its static apn and proxy, or throws SecurityException when denied,
 * and setUp resets those fields before each test. network() installs an active connection of the
 * given type and extra info; the tests then read the type code, type name, detail, APN name and
 * proxy.
 */
package com.tencent.open.b;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.tencent.open.utils.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndNetworkTest {
    /** The telephony provider's preferred APN: one row of apn and proxy, or a refusal. */
    public static class PreferApnProvider extends ContentProvider {
        /**
         * Static so a test can change the row between calls without a handle on the provider; each
         * query reads the current values.
         */
        static String apn;
        static String proxy;
        static boolean denied;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Stands in for a missing permission; preferredApnWithoutPermissionGivesEmpty expects
            // NetworkUtils to give "" in that case.
            if (denied) {
                throw new SecurityException("no permission");
            }
            // The cursor holds the same single row whatever uri, projection or selection is asked
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[] {"apn", "proxy"});
            cursor.addRow(new Object[] {apn, proxy});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContext.setContext(app);
        PreferApnProvider.apn = "ctwap";
        PreferApnProvider.proxy = "";
        PreferApnProvider.denied = false;
        // Registers the provider so content queries to the authority telephony reach it.
        Robolectric.setupContentProvider(PreferApnProvider.class, "telephony");
    }

    private void network(int type, String extra) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // The shadow's newInstance takes no type name, so mTypeName is set by reflection;
        // getNetworkDetail is expected to return it ("WIFI", "MOBILE").
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(info).setExtraInfo(extra);
        shadowOf((ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(info);
    }

    @Test
    public void networkTypeCodeAndName() {
        network(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(2, NetworkUtils.getNetworkTypeCode(app));
        assertEquals("wifi", NetworkUtils.getNetworkType(app));
        assertEquals("WIFI", NetworkUtils.getNetworkDetail(app));

        // The extra info drives the mobile results: "CMWAP.internet" gives code 1 and type
        // "cmwap", while "3gnet" gives 32 and "3gnet".
        network(ConnectivityManager.TYPE_MOBILE, "CMWAP.internet");
        assertEquals(1, NetworkUtils.getNetworkTypeCode(app));
        assertEquals("cmwap", NetworkUtils.getNetworkType(app));
        assertEquals("MOBILE", NetworkUtils.getNetworkDetail(app));
        network(ConnectivityManager.TYPE_MOBILE, "3gnet");
        assertEquals(32, NetworkUtils.getNetworkTypeCode(app));
        assertEquals("3gnet", NetworkUtils.getNetworkType(app));

        // "#777" gives 256 while the provider's proxy is empty and 512 once it is "wap.proxy", so
        // for this extra info the code depends on the provider row.
        network(ConnectivityManager.TYPE_MOBILE, "#777");
        assertEquals(256, NetworkUtils.getNetworkTypeCode(app));
        PreferApnProvider.proxy = "wap.proxy";
        assertEquals(512, NetworkUtils.getNetworkTypeCode(app));
        assertEquals("ctwap", NetworkUtils.getNetworkName(app));
        assertEquals("wap.proxy", NetworkUtils.getNetworkProxy(app));

        // With no active network the code is 128 and the type comes from the provider's apn; once
        // apn is null the type is "unknown" and the detail "none".
        shadowOf((ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(null);
        assertEquals(128, NetworkUtils.getNetworkTypeCode(app));
        assertEquals("ctwap", NetworkUtils.getNetworkType(app));
        PreferApnProvider.apn = null;
        assertEquals("unknown", NetworkUtils.getNetworkType(app));
        assertEquals("none", NetworkUtils.getNetworkDetail(app));
    }

    @Test
    public void preferredApnWithoutPermissionGivesEmpty() {
        // With the provider refusing, name and proxy come back empty, and "#777" gives 256, the
        // same as with an empty proxy.
        PreferApnProvider.denied = true;
        assertEquals("", NetworkUtils.getNetworkName(app));
        assertEquals("", NetworkUtils.getNetworkProxy(app));
        network(ConnectivityManager.TYPE_MOBILE, "#777");
        assertEquals(256, NetworkUtils.getNetworkTypeCode(app));
    }

    @Test
    public void deviceInfo() {
        // The screen size is expected as width x height; the device info is an &-joined query
        // string, checked by pattern because imei, apn, sdcard and maker vary.
        assertEquals("320x470", DeviceInfo.getScreenSize(app));
        String info = DeviceInfo.getDeviceInfo(app);
        assertTrue(info, info.startsWith("imei="));
        // These fixed values hold for the emulated device and the API level this run uses.
        assertTrue(info, info.contains("&model=robolectric&os_version=15&api_level=35&apn="));
        assertTrue(info, info.matches(".*&sdcard=[01]&display=320\\*470&maker=[^&]*&net_type=.*"));
    }
}
