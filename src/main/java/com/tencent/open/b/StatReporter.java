/*
 * Sends statistics through the ReportManager singleton. reportSpeed computes an elapsed cost, puts
 * type, code, cost, count and value into a GET URL, and passes a bundle built by k.a to
 * sendHttpRequest. The a overloads pass bundles from k.a to addReport, with true for the
 * six-argument form and false for the others. The reporter itself is a lazily created singleton.
 */
package com.tencent.open.b;

import android.os.Bundle;
import android.os.SystemClock;

import com.tencent.open.api;
import com.tencent.open.cache.ReportManager;
import com.tencent.open.utils.k;

public class StatReporter
{
  /**
   * Set only by getInstance. The protected constructor means instances come from getInstance or
   * from subclasses.
   */
  protected static StatReporter instance;
  
  protected StatReporter() {}
  
  public static StatReporter getInstance()
  {
    // Locking on the class object means concurrent first calls create only one instance.
    synchronized (StatReporter.class)
    {
      if (instance == null) {
        instance = new StatReporter();
      }
      return instance;
    }
  }
  
  public void reportSpeed(int type, String reportKey, String value, String detail, String extra, Long startTime, int resultCode, int count, String note)
  {
    // Cost is measured in milliseconds on the elapsedRealtime clock, so startTime must come from
    // that same clock; for example, a start of 5000 and a current value of 5350 give 350. A null
    // startTime throws when unboxed.
    long l = SystemClock.elapsedRealtime() - startTime;
    // No start time or a negative duration is reported as zero
    if ((startTime.longValue() == 0L) || (l < 0L)) {
      l = 0L;
    }
    StringBuffer buffer = new StringBuffer(api.tencent("http://speed.stat.qq.com/code.cgi")).append(api.tencent("?type=")).append(type).append(api.tencent("&code=")).append(resultCode).append(api.tencent("&cost=")).append(l).append(api.tencent("&count=")).append(count).append(api.tencent("&value=")).append(value).append(api.tencent("&data="));
    // The bundle repeats type, code, cost and count as strings, so it carries the clamped cost
    // computed above.
    Bundle bundle = k.a(String.valueOf(type), String.valueOf(resultCode), String.valueOf(l), String.valueOf(count), reportKey, value, detail, extra, note);
    ReportManager.getInstance().sendHttpRequest(buffer.toString(), api.tencent("GET"), bundle, true);
  }
  
  public void a(String type, String reportKey, String value, String detail, String status, String extra)
  {
    // k.a receives value, detail and status ahead of reportKey, which is a different order from
    // the parameters.
    Bundle bundle = k.a(type, value, detail, status, reportKey, extra);
    ReportManager.getInstance().addReport(bundle, reportKey, true);
  }
  
  public void a(String type, String reportKey, String status, String value, String detail, String extra, String label, String tag)
  {
    // Empty strings fill the slots this overload does not use in the twelve-argument k.a call.
    Bundle bundle = k.a(type, value, detail, status, reportKey, extra, "", label, tag, "", "", "");
    ReportManager.getInstance().addReport(bundle, reportKey, false);
  }
  
  public void a(String type, String reportKey, String status, String value, String detail, String extra, String info, String note, String remark, String comment)
  {
    // Same twelve-slot layout as the previous overload, but here the label and tag slots are left
    // empty and info, note, remark and comment are filled.
    Bundle bundle = k.a(type, value, detail, status, reportKey, extra, info, "", "", note, remark, comment);
    ReportManager.getInstance().addReport(bundle, reportKey, false);
  }
}
