/*
 * Collects device identifiers and environment details, caching most of them in static fields so
 * that later calls skip the system lookup. The identifier getters return an empty string when no
 * context is available. getDeviceInfo combines getImei with build, storage, display and network
 * data from NetworkUtils into one ampersand-separated key=value string. The caches are
 * process-wide static state with no locking, so concurrent first calls may each run the lookup.
 */
package com.tencent.open.b;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.open.log.LogUtil;
import com.tencent.open.api;
import com.tencent.open.utils.AppContext;

import java.util.Locale;

public class DeviceInfo
{
  /**
   * Cached screen size from getScreenSize. An empty value counts as not cached, so a lookup that
   * found no window service runs again on the next call.
   */
  private static String d;
  /**
   * a, b and c cache the IMEI, SIM serial and Android ID. A null or empty value means the value
   * has not been fetched yet.
   */
  static String a = null;
  static String b = null;
  static String c = null;
  /**
   * Cached device-info string. Only null triggers a rebuild, so once it is built, later network or
   * storage changes are not reflected.
   */
  private static String e_3 = null;
  
  public static String getMacAddress()
  {
    try
    {
      // The MAC comes from the current Wi-Fi connection info. A SecurityException is logged below,
      // and an empty string is returned instead.
      Context context = AppContext.getContext();
      if (context == null) {
        return "";
      }
      WifiManager wifiManager = (WifiManager)context.getSystemService(api.tencent("wifi"));
      if (wifiManager == null) {
        return "";
      }
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      if (wifiInfo == null) {
        return "";
      }
      return wifiInfo.getMacAddress();
    }
    catch (SecurityException securityException)
    {
      LogUtil.debug(api.tencent(""), api.tencent(""), securityException);
    }
    return "";
  }
  
  public static String getScreenSize(Context context)
  {
    if (!TextUtils.isEmpty(d)) {
      return d;
    }
    if (context == null) {
      return "";
    }
    // The cache is reset before the lookup, so a missing window service leaves it empty rather
    // than stale.
    d = "";
    WindowManager windowManager = (WindowManager)context.getSystemService(api.tencent("window"));
    if (windowManager != null)
    {
      // Width and height are joined by the separator string, so a 1080 by 1920 display gives
      // "1080", the separator, then "1920".
      int i = windowManager.getDefaultDisplay().getWidth();
      int j = windowManager.getDefaultDisplay().getHeight();
      d = i + api.tencent("x") + j;
    }
    return d;
  }
  
  public static String getLanguage2()
  {
    return Locale.getDefault().getLanguage();
  }
  
  public static String getImei(Context context)
  {
    if ((a != null) && (a.length() > 0)) {
      return a;
    }
    if (context == null) {
      return "";
    }
    try
    {
      // If getDeviceId returns null, a stays null and the next call queries again. A missing
      // permission or a null service throws, which yields "" and caches nothing.
      a = ((TelephonyManager)context.getSystemService(api.tencent("phone"))).getDeviceId();
      return a;
    }
    catch (Exception exception)
    {
      return "";
    }
  }
  
  public static String getSimSerial(Context context)
  {
    if ((b != null) && (b.length() > 0)) {
      return b;
    }
    if (context == null) {
      return "";
    }
    try
    {
      // Same caching and failure rules as getImei, applied to the SIM serial in b.
      b = ((TelephonyManager)context.getSystemService(api.tencent("phone"))).getSimSerialNumber();
      return b;
    }
    catch (Exception exception)
    {
      return "";
    }
  }
  
  public static String getAndroidId(Context context)
  {
    if ((c != null) && (c.length() > 0)) {
      return c;
    }
    if (context == null) {
      return "";
    }
    try
    {
      // Same caching and failure rules as getImei, applied to the Settings.Secure Android ID in c.
      c = Settings.Secure.getString(context.getContentResolver(), api.tencent("android_id"));
      return c;
    }
    catch (Exception exception)
    {
      return "";
    }
  }
  
  public static String getDeviceInfo(Context context)
  {
    try
    {
      if (e_3 == null)
      {
        // A null context throws here. The catch below turns that into a null result, and e_3 stays
        // null so the next call retries.
        WindowManager windowManager = (WindowManager)context.getSystemService(api.tencent("window"));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        StringBuilder builder = new StringBuilder().append(api.tencent("imei=")).append(getImei(context)).append('&').append(api.tencent("model=")).append(Build.MODEL).append('&').append(api.tencent("os_version=")).append(Build.VERSION.RELEASE).append('&').append(api.tencent("api_level=")).append(Build.VERSION.SDK_INT).append('&');
        // getNetworkName returns null when there is no cursor or row. It is replaced with ""
        // because StringBuilder would otherwise append the text "null".
        String str = NetworkUtils.getNetworkName(context);
        if (str == null) {
          str = "";
        }
        // The sdcard flag is 1 only when the storage state equals the mounted string. The display
        // field uses DisplayMetrics pixels, for example "1080*1920".
        e_3 = builder.append(api.tencent("apn=")).append(str).append('&').append(api.tencent("sdcard=")).append(Environment.getExternalStorageState().equals(api.tencent("mounted")) ? 1 : 0).append('&').append(api.tencent("display=")).append(displayMetrics.widthPixels).append('*').append(displayMetrics.heightPixels).append('&').append(api.tencent("maker=")).append(Build.MANUFACTURER).append(api.tencent("&")).append(api.tencent("net_type=")).append(NetworkUtils.getNetworkDetail(context)).toString();
      }
      return e_3;
    }
    catch (Exception exception) {}
    return null;
  }
}
