/*
 * Connects the SDK's QQ token to an optional statistics library that is reached only through
 * reflection. init resolves that library's classes and Method handles into static fields,
 * configures it, and sets initialized only when every lookup and call succeeds. reportLogin and
 * sendEvent return early until then. Each of them first calls syncEnabled, so the library's enable
 * switch follows the boolean stored for the app id in ReportStore. Exceptions from the reflective
 * calls are printed and swallowed.
 */
package com.tencent.connect.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.api;
import com.tencent.open.b.StatReporter;
import com.tencent.open.utils.ReportStore;

import java.lang.reflect.Method;

public class SdkBridge
{
  /**
   * These handles and classes stay null until init resolves them. reportLogin and sendEvent check
   * initialized before they use them.
   */
  private static Method enableMethod;
  private static boolean initialized;
  private static Class<?> managerClass;
  private static Method openIdMethod;
  private static Class<?> serviceClass;
  private static Method shareMethod;
  private static Method timeoutMethod;

  static
  {
    serviceClass = null;
    managerClass = null;
    openIdMethod = null;
    shareMethod = null;
    timeoutMethod = null;
    enableMethod = null;
    initialized = false;
  }

  /**
   * Reads the flag from the ReportStore instance for the token's app id. The token must be
   * non-null because getAppId is called on it.
   */
  public static boolean isAuthorized(Context paramContext, QQToken paramQQToken)
  {
    return ReportStore.getInstance(paramContext, paramQQToken.getAppId()).getBoolean(api.tencent("stat_enabled"));
  }

  /**
   * The StatReporter call runs even before init, but only for a non-empty open id. The reflective
   * report needs both a successful init and a non-null open id.
   */
  public static void reportLogin(Context paramContext, QQToken paramQQToken)
  {
    if (!TextUtils.isEmpty(paramQQToken.getOpenId()))
      StatReporter.getInstance().a(paramQQToken.getOpenId(), paramQQToken.getAppId(), api.tencent(""), api.tencent(""), api.tencent(""), api.tencent(""), api.tencent(""), api.tencent(""));
    if (!initialized)
      return;
    syncEnabled(paramContext, paramQQToken);
    // This check is only for null, so an empty open id skips the StatReporter call above but still
    // reaches the reflective call below.
    if (paramQQToken.getOpenId() == null)
      return;
    try
    {
      // The target is a static method, so Method.invoke ignores the Class passed as the receiver.
      openIdMethod.invoke(managerClass, new Object[] { paramContext, paramQQToken.getOpenId() });
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public static void sendEvent(Context paramContext, QQToken paramQQToken, String paramString, String... paramArrayOfString)
  {
    if (!initialized)
      return;
    syncEnabled(paramContext, paramQQToken);
    try
    {
      // The varargs array goes in as a single element of the argument array, which matches the
      // String[] parameter resolved in init.
      shareMethod.invoke(managerClass, new Object[] { paramContext, paramString, paramArrayOfString });
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * Pushes the stored flag into the library on every call, so a change in ReportStore takes effect
   * at the next report without running init again. init also calls this before initialized is set.
   */
  public static void syncEnabled(Context paramContext, QQToken paramQQToken)
  {
    try
    {
      if (isAuthorized(paramContext, paramQQToken))
      {
        enableMethod.invoke(serviceClass, new Object[] { Boolean.valueOf(true) });
        return;
      }
      enableMethod.invoke(serviceClass, new Object[] { Boolean.valueOf(false) });
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  // Looks up the stat service and manager classes by reflection and configures them
  public static void init(Context paramContext, QQToken paramQQToken)
  {
    // The key passed to startStatService below is built from the app id.
    String str = paramQQToken.getAppId();
    str = api.tencent("") + str;
    try
    {
      // If any class, method or field is missing, the catch leaves initialized false, so later
      // calls stay no-ops. Fields that were already assigned keep their values.
      serviceClass = Class.forName(api.tencent("com.tencent.stat.StatConfig"));
      managerClass = Class.forName(api.tencent("com.tencent.stat.StatService"));
      openIdMethod = managerClass.getMethod(api.tencent("reportQQ"), new Class[] { Context.class, String.class });
      shareMethod = managerClass.getMethod(api.tencent("trackCustomEvent"), new Class[] { Context.class, String.class, String[].class });
      timeoutMethod = managerClass.getMethod(api.tencent("commitEvents"), new Class[] { Context.class, Integer.TYPE });
      enableMethod = serviceClass.getMethod(api.tencent("setEnableStatService"), new Class[] { Boolean.TYPE });
      // Applies the stored flag before the remaining settings and before the service is started.
      syncEnabled(paramContext, paramQQToken);
      serviceClass.getMethod(api.tencent("setAutoExceptionCaught"), new Class[] { Boolean.TYPE }).invoke(serviceClass, new Object[] { Boolean.valueOf(false) });
      serviceClass.getMethod(api.tencent("setEnableSmartReporting"), new Class[] { Boolean.TYPE }).invoke(serviceClass, new Object[] { Boolean.valueOf(true) });
      // 1440 minutes is one day. It is used as the send period together with the PERIOD strategy
      // set below.
      serviceClass.getMethod(api.tencent("setSendPeriodMinutes"), new Class[] { Integer.TYPE }).invoke(serviceClass, new Object[] { Integer.valueOf(1440) });
      Class<?> localClass = Class.forName(api.tencent("com.tencent.stat.StatReportStrategy"));
      // The strategy value is a static field, so get(null) needs no instance.
      serviceClass.getMethod(api.tencent("setStatSendStrategy"), new Class[] { localClass }).invoke(serviceClass, new Object[] { localClass.getField(api.tencent("PERIOD")).get(null) });
      managerClass.getMethod(api.tencent("startStatService"), new Class[] { Context.class, String.class, String.class }).invoke(managerClass, new Object[] { paramContext, str, Class.forName(api.tencent("com.tencent.stat.common.StatConstants")).getField(api.tencent("VERSION")).get(null) });
      // Set last, so a failure at any step above keeps the bridge disabled.
      initialized = true;
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
