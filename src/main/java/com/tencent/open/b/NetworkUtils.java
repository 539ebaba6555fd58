/*
 * Classifies the active network connection. getNetworkTypeCode reads the active NetworkInfo and
 * returns 2 for Wi-Fi, or matches its lower-cased extra info against carrier APN prefixes to pick
 * one of several power-of-two codes. getNetworkType maps those codes back to names and otherwise
 * falls back to getNetworkName. getNetworkName and getNetworkProxy read the apn and proxy columns
 * from the first row of the preferred-APN provider at a. getNetworkDetail reports only the active
 * network's type name.
 */
package com.tencent.open.b;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.tencent.open.log.LogUtil;
import com.tencent.open.api;

public class NetworkUtils
{
  /**
   * Preferred-APN content URI shared by both cursor queries. Querying it can throw
   * SecurityException when access is not granted.
   */
  protected static final Uri a = Uri.parse(api.tencent("content://telephony/carriers/preferapn"));
  
  public static String getNetworkType(Context context)
  {
    // Code 128, and any code not listed below, falls through to the APN name lookup.
    int i = getNetworkTypeCode(context);
    if (i == 2) {
      return api.tencent("wifi");
    }
    if (i == 1) {
      return api.tencent("cmwap");
    }
    if (i == 4) {
      return api.tencent("cmnet");
    }
    if (i == 16) {
      return api.tencent("uniwap");
    }
    if (i == 8) {
      return api.tencent("uninet");
    }
    if (i == 64) {
      return api.tencent("3gwap");
    }
    if (i == 32) {
      return api.tencent("3gnet");
    }
    if (i == 512) {
      return api.tencent("ctwap");
    }
    if (i == 256) {
      return api.tencent("ctnet");
    }
    if (i == 2048) {
      return api.tencent("ctlte");
    }
    if (i == 1024) {
      return api.tencent("wonet");
    }
    // For example, code 128 with a preferred APN row returns that row's apn value. A null or empty
    // name gives the unknown string.
    String str = getNetworkName(context);
    if ((str == null) || (str.length() == 0)) {
      return api.tencent("unknown");
    }
    return str;
  }
  
  public static String getNetworkName(Context context)
  {
    try
    {
      Cursor cursor = context.getContentResolver().query(a, null, null, null, null);
      if (cursor == null) {
        return null;
      }
      // On an empty cursor, moveToFirst leaves the position after the last row, so isAfterLast
      // detects that no APN row exists.
      cursor.moveToFirst();
      if (cursor.isAfterLast())
      {
        if (cursor != null) {
          cursor.close();
        }
        return null;
      }
      // If the apn column is absent, getString throws. The general catch below then returns "".
      String str = cursor.getString(cursor.getColumnIndex(api.tencent("apn")));
      if (cursor != null) {
        cursor.close();
      }
      return str;
    }
    catch (SecurityException securityException)
    {
      LogUtil.error(api.tencent(""), api.tencent("") + securityException.getMessage());
      // A null result means no cursor or no row, while "" means the query itself failed.
      return "";
    }
    catch (Exception exception)
    {
      LogUtil.error(api.tencent(""), api.tencent("") + exception.getMessage());
    }
    return "";
  }
  
  // Unlike getNetworkName(Context), only a SecurityException is caught here
  public static String getNetworkProxy(Context context)
  {
    String str;
    try
    {
      // Exceptions other than SecurityException propagate to the caller. getNetworkTypeCode
      // catches them and returns 128.
      Cursor cursor = context.getContentResolver().query(a, null, null, null, null);
      if (cursor == null)
      {
        str = null;
      }
      else
      {
        cursor.moveToFirst();
        if (cursor.isAfterLast())
        {
          if (cursor != null) {
            cursor.close();
          }
          return null;
        }
        str = cursor.getString(cursor.getColumnIndex(api.tencent("proxy")));
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    catch (SecurityException securityException)
    {
      LogUtil.error(api.tencent(""), api.tencent("") + securityException.getMessage());
      return "";
    }
    return str;
  }
  
  // Returns a bit-style type code; 128 when there is no usable network information
  public static int getNetworkTypeCode(Context context)
  {
    try
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(api.tencent("connectivity"));
      if (connectivityManager == null) {
        return 128;
      }
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo == null) {
        return 128;
      }
      // Wi-Fi is detected from the type name, upper-cased so that case differences do not matter.
      if (networkInfo.getTypeName().toUpperCase().equals(api.tencent("WIFI"))) {
        return 2;
      }
      // A null extra info throws here and ends in 128. Prefixes are tested in order, and the first
      // match wins; for example, both "cmnet…" and "cmcc…" give 4.
      String str = networkInfo.getExtraInfo().toLowerCase();
      if (str.startsWith(api.tencent("cmwap"))) {
        return 1;
      }
      if ((str.startsWith(api.tencent("cmnet"))) || (str.startsWith(api.tencent("cmcc")))) {
        return 4;
      }
      if (str.startsWith(api.tencent("uniwap"))) {
        return 16;
      }
      if (str.startsWith(api.tencent("uninet"))) {
        return 8;
      }
      if (str.startsWith(api.tencent("3gwap"))) {
        return 64;
      }
      if (str.startsWith(api.tencent("3gnet"))) {
        return 32;
      }
      if (str.startsWith(api.tencent("ctwap"))) {
        return 512;
      }
      if (str.startsWith(api.tencent("ctnet"))) {
        return 256;
      }
      if (str.startsWith(api.tencent("wonet"))) {
        return 1024;
      }
      if (str.startsWith(api.tencent("ctlte"))) {
        return 2048;
      }
      // For "#777" extra info, the proxy decides the code. A non-empty proxy gives 512, the same
      // code as ctwap, and otherwise the result is 256, the same as ctnet.
      if (str.startsWith(api.tencent("#777")))
      {
        String value = getNetworkProxy(context);
        return (value != null) && (value.length() > 0) ? 512 : 256;
      }
    }
    catch (Exception exception)
    {
      LogUtil.error(api.tencent(""), api.tencent("") + exception.getMessage());
    }
    // Unmatched extra info and any caught exception both end in 128.
    return 128;
  }
  
  public static String getNetworkDetail(Context context)
  {
    // Nothing is caught here, so a null context throws to the caller. getDeviceInfo catches it.
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(api.tencent("connectivity"));
    if (connectivityManager == null) {
      return api.tencent("unknown");
    }
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo == null) {
      // "none" means the service exists but there is no active network, which differs from the
      // missing-service case above.
      return api.tencent("none");
    }
    return networkInfo.getTypeName();
  }
}
