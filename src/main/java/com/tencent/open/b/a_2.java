package com.tencent.open.b;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.tencent.open.log.f;
import com.tencent.open.api;

public class a_2
{
  protected static final Uri a = Uri.parse(api.tencent(""));
  
  public static String a(Context context)
  {
    int i = d(context);
    if (i == 2) {
      return api.tencent("");
    }
    if (i == 1) {
      return api.tencent("");
    }
    if (i == 4) {
      return api.tencent("");
    }
    if (i == 16) {
      return api.tencent("");
    }
    if (i == 8) {
      return api.tencent("");
    }
    if (i == 64) {
      return api.tencent("");
    }
    if (i == 32) {
      return api.tencent("");
    }
    if (i == 512) {
      return api.tencent("");
    }
    if (i == 256) {
      return api.tencent("");
    }
    if (i == 2048) {
      return api.tencent("");
    }
    if (i == 1024) {
      return api.tencent("");
    }
    String str = b(context);
    if ((str == null) || (str.length() == 0)) {
      return api.tencent("");
    }
    return str;
  }
  
  public static String b(Context context)
  {
    try
    {
      Cursor cursor = context.getContentResolver().query(a, null, null, null, null);
      if (cursor == null) {
        return null;
      }
      cursor.moveToFirst();
      if (cursor.isAfterLast())
      {
        if (cursor != null) {
          cursor.close();
        }
        return null;
      }
      String str = cursor.getString(cursor.getColumnIndex(api.tencent("")));
      if (cursor != null) {
        cursor.close();
      }
      return str;
    }
    catch (SecurityException securityException)
    {
      f.e(api.tencent(""), api.tencent("") + securityException.getMessage());
      return "";
    }
    catch (Exception exception)
    {
      f.e(api.tencent(""), api.tencent("") + exception.getMessage());
    }
    return "";
  }
  
  // Unlike b(Context), only a SecurityException is caught here
  public static String c(Context context)
  {
    String str;
    try
    {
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
        str = cursor.getString(cursor.getColumnIndex(api.tencent("")));
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    catch (SecurityException securityException)
    {
      f.e(api.tencent(""), api.tencent("") + securityException.getMessage());
      return "";
    }
    return str;
  }
  
  // Returns a bit-style type code; 128 when there is no usable network information
  public static int d(Context context)
  {
    try
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(api.tencent(""));
      if (connectivityManager == null) {
        return 128;
      }
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo == null) {
        return 128;
      }
      if (networkInfo.getTypeName().toUpperCase().equals(api.tencent(""))) {
        return 2;
      }
      String str = networkInfo.getExtraInfo().toLowerCase();
      if (str.startsWith(api.tencent(""))) {
        return 1;
      }
      if ((str.startsWith(api.tencent(""))) || (str.startsWith(api.tencent("")))) {
        return 4;
      }
      if (str.startsWith(api.tencent(""))) {
        return 16;
      }
      if (str.startsWith(api.tencent(""))) {
        return 8;
      }
      if (str.startsWith(api.tencent(""))) {
        return 64;
      }
      if (str.startsWith(api.tencent(""))) {
        return 32;
      }
      if (str.startsWith(api.tencent(""))) {
        return 512;
      }
      if (str.startsWith(api.tencent(""))) {
        return 256;
      }
      if (str.startsWith(api.tencent(""))) {
        return 1024;
      }
      if (str.startsWith(api.tencent(""))) {
        return 2048;
      }
      if (str.startsWith(api.tencent("")))
      {
        String value = c(context);
        return (value != null) && (value.length() > 0) ? 512 : 256;
      }
    }
    catch (Exception exception)
    {
      f.e(api.tencent(""), api.tencent("") + exception.getMessage());
    }
    return 128;
  }
  
  public static String e(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(api.tencent(""));
    if (connectivityManager == null) {
      return api.tencent("");
    }
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo == null) {
      return api.tencent("");
    }
    return networkInfo.getTypeName();
  }
}
