/*
 * Collects two kinds of telemetry, full device and app reports and small per-call timing events,
 * samples them at random, batches them in memory and posts each batch over HTTP. addReport and
 * reportEvent first decide whether to keep an item. On an executor they then build a Bundle and
 * append a ReportItem to reportQueue or eventQueue. If the batch is due they flush at once;
 * otherwise they schedule one delayed message, and the handler thread answers it by calling
 * flushReports or flushEvents. Each flush merges items saved by earlier failed flushes into the
 * queue, serializes the queue and POSTs it with a retry loop. On failure it saves the queue
 * through ObjectCacheHelper, on success it deletes the saved copy, and in both cases it clears the
 * queue. Settings come from ReportStore, with a fallback whenever the stored value is 0;
 * sendHttpRequest is a separate one-shot GET or POST helper with its own retries.
 */
package com.tencent.open.cache;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.open.api;
import com.tencent.open.b.DeviceInfo;
import com.tencent.open.b.NetworkUtils;
import com.tencent.open.log.LogUtil;
import com.tencent.open.utils.AppContext;
import com.tencent.open.utils.BundleBuilder;
import com.tencent.open.utils.HttpUtils;
import com.tencent.open.utils.ReportStore;
import com.tencent.open.utils.ThreadPool;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部存储  用于保存开平要上报的各种数据。
 */
public class ReportManager {

    /**
     * Message codes for the handler: MSG_WHAT_EVENT triggers flushEvents and MSG_WHAT_REPORT
     * triggers flushReports. At most one of each is pending, because the enqueue paths check
     * hasMessages before sending.
     */
    private static final int MSG_WHAT_EVENT = 1000;
    private static final int MSG_WHAT_REPORT = 1001;

    /**
     * Lazily created singleton, guarded by the class lock in getInstance.
     */
    protected static ReportManager instance = null;

    /**
     * Looper thread that delivers the delayed flush messages; handler is bound to it in the
     * constructor.
     */
    protected HandlerThread handlerThread = null;
    protected Handler handler = null;

    /**
     * Shared by shouldSample, where random.nextInt(100) yields 0..99 and is compared against a
     * percentage.
     */
    protected Random random = null; // 随机工具类

    /**
     * Wrapped with Collections.synchronizedList in the constructor, so single add, get, size and
     * clear calls from the executor threads are atomic. Each list holds ReportItem entries until
     * the next flush clears it.
     */
    protected List<Serializable> reportQueue = null; // 上报的数据列表。
    protected List<Serializable> eventQueue = null; // 打点的数据列表

    /**
     * backgroundExecutor runs addReport's build step and flushReports, while networkExecutor runs
     * reportEvent's build step and flushEvents, so each kind of data is built and sent on its own
     * executor.
     */
    protected Executor backgroundExecutor = null; // 后台线程， 用于处理上报缓存的逻辑。
    protected Executor networkExecutor = null; // 打点的线程，用于网络重试

    //获取实例，不存在再创建，同时启动处理线程
    public static ReportManager getInstance() {
        // The class-level lock makes concurrent first callers construct only one instance, and
        // therefore start only one handler thread.
        synchronized (ReportManager.class) {
            if (instance == null) {
                instance = new ReportManager();
            }
            return instance;
        }
    }

    //构造函数，启动处理线程。
    private ReportManager() {
        // Random source, both queues and both executors are created before the handler thread, so
        // they exist by the time any flush message is handled.
        random = new Random();

        reportQueue = Collections.synchronizedList(new ArrayList<Serializable>());
        eventQueue = Collections.synchronizedList(new ArrayList<Serializable>());

        backgroundExecutor = ThreadPool.newExecutor();

        networkExecutor = ThreadPool.newExecutor();

        // The handler below is created only when this thread is alive and has a looper; the second
        // constructor argument is the thread priority.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(

                    api.tencent(""),
                    10);
            handlerThread.start();
        }

        if (handlerThread.isAlive() && handlerThread.getLooper() != null) {
            handler = new Handler(handlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // Dispatches the delayed flush messages and ignores unknown codes; the flush
                    // methods hand their work to executors, so this looper thread only schedules
                    // it.
                    switch (msg.what) {
                        case MSG_WHAT_EVENT:
                            flushEvents();
                            break;
                        case MSG_WHAT_REPORT:
                            flushReports();
                            break;
                        default:
                            break;
                    }

                    super.handleMessage(msg);
                }

            };
        }
    }

    /**
     * SDK上报
     *
     * @param data   上报的数据
     * @param useCgi 采样时使用的参数
     * @param force  是否强制上报
     */
    public void addReport(final Bundle data, final String useCgi, final boolean force) {

        // Null data is ignored entirely: there is no sampling, queueing or flush.
        if (data != null) {
            LogUtil.verbose(

                    api.tencent(""),

                    api.tencent("") + data.toString());

            // Sampling gate. shouldSample with the report type takes a percentage from
            // ReportConfig for useCgi and keeps the item when a random 0..99 falls below it. For
            // example, a rate of 30 keeps about 30 calls in 100. force skips this gate.
            if (!shouldSample(

                    api.tencent("report"), useCgi) && !force) {
                return;
            }

            // Building is deferred to backgroundExecutor, so the device and package queries below
            // run off the caller's thread.
            backgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    try {

                        // The common device, OS, network and app fields are written first; the
                        // caller's data is merged after them.
                        Bundle report = new Bundle();

                        report.putString(api.tencent("platform"),
                                api.tencent("android"));

                        report.putString(api.tencent("imei"),
                                DeviceInfo.getImei(AppContext.getContext()));

                        report.putString(api.tencent("sim_serial"),
                                DeviceInfo.getSimSerial(AppContext.getContext()));

                        report.putString(api.tencent("android_id"),
                                DeviceInfo.getAndroidId(AppContext.getContext()));

                        report.putString(api.tencent("mac"),
                                DeviceInfo.getMacAddress());

                        report.putString(api.tencent("sdk_version"),
                                api.tencent("1.0"));

                        report.putString(api.tencent("os_version"),
                                Build.VERSION.RELEASE);

                        report.putString(api.tencent("client_version"),
                                BundleBuilder.getClientVersion(AppContext.getContext()));

                        report.putString(api.tencent("network"),
                                NetworkUtils.getNetworkType(AppContext.getContext()));

                        report.putString(api.tencent("language"),
                                DeviceInfo.getLanguage2());

                        report.putString(api.tencent("resolution"),
                                DeviceInfo.getScreenSize(AppContext.getContext()));

                        report.putString(api.tencent("apn"),
                                NetworkUtils.getNetworkName(AppContext.getContext()));

                        report.putString(api.tencent("model"),
                                Build.MODEL);

                        report.putString(api.tencent("timezone"),
                                TimeZone.getDefault().getID());

                        report.putString(api.tencent("sdk_name"),
                                api.tencent("open_sdk"));

                        report.putString(api.tencent("qq_version"),
                                BundleBuilder.getVersionName(AppContext.getContext(),
                                        api.tencent("")));

                        report.putString(api.tencent("qq_version_code"),
                                BundleBuilder.getVersionCode(AppContext.getContext(),
                                        api.tencent("")));

                        report.putString(api.tencent("app_name"),
                                BundleBuilder.getAppLabel(AppContext.getContext(), AppContext.getAppId()));

                        report.putString(api.tencent("app_id"),
                                AppContext.getAppId());

                        report.putString(api.tencent("app_version"),
                                BundleBuilder.getVersionName(AppContext.getContext(), AppContext.getAppId()));
                        if (data != null) {
                            // putAll runs after the defaults, so any caller key with the same name
                            // replaces the default value.
                            report.putAll(data);
                        }
                        // buildReportBundle later turns each ReportItem's params into one JSON
                        // object.
                        ReportItem dataItem = new ReportItem(report);
                        reportQueue.add(dataItem);

                        // The size is read right after the add, so the new item counts toward the
                        // batch threshold.
                        int queueSize = reportQueue.size();

                        // batch_delay is the delay in milliseconds for sendMessageDelayed; a
                        // stored 0 (unset) falls back to 10000 ms.
                        int unitTime = ReportStore.getInstance(AppContext.getContext(), null).getInt(
                                api.tencent("batch_delay"));

                        if (unitTime == 0) {
                            unitTime = 10000;
                        }

                        // Flush now when the queue has reached report_batch_size (default 5), or
                        // when force is set. With the default, the fifth queued item triggers the
                        // send, and the pending timer is dropped because this flush already covers
                        // every queued item.
                        if (isReportDue(api.tencent("report"), queueSize) || force) {
                            flushReports();
                            handler.removeMessages(MSG_WHAT_REPORT);
                        } else {

                            // A delayed flush is scheduled only if none is pending. The timer
                            // therefore runs from the first item after a flush and is not pushed
                            // back by later items.
                            if (!handler.hasMessages(MSG_WHAT_REPORT)) {
                                Message msg = Message.obtain();
                                msg.what = MSG_WHAT_REPORT;
                                handler.sendMessageDelayed(msg, unitTime);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while building is logged and the item is dropped; it is
                        // neither queued nor retried.
                        LogUtil.debug(

                                api.tencent(""),
                                api.tencent(""), e);
                    }
                }
            });
        }
    }

    /**
     * 简化打点。
     *
     * @param retCode 返回码
     */
    public void reportEventSimple(String cgi, long start, long end, long size, int retCode) {
        // Delegates with an empty detail and without immediate sending, so the event still goes
        // through sampling.
        reportEvent(cgi, start, end, size, retCode, "", false);
    }

    /**
     * SDK打点上报
     *
     * @param cgi         打点的cgi
     * @param start       打点的开始时间
     * @param end         打点的结束时间
     * @param size        打点的http包大小
     * @param retCode     打点的返回码
     * @param detail      打点的细节信息
     * @param immediately 是否要立即上报
     */
    public void reportEvent(final String cgi, final long start, final long end,
                            final long size, final int retCode, final String detail, final boolean immediately) {
        LogUtil.verbose(

                api.tencent(""),
                api.tencent("") + cgi
                        + api.tencent("") + start
                        + api.tencent("")
                        + end
                        + api.tencent("")
                        + size
                        + api.tencent("") + retCode
                        + api.tencent("") + detail);

        // Event sampling uses retCode. With the defaults in getRetryLimit, a success (0) is kept
        // about 10% of the time and a failure 100% of the time. immediately skips this gate.
        if (!shouldSample(

                api.tencent("event"), retCode + "") && !immediately) {
            return;
        }

        networkExecutor.execute(new Runnable() {
            public void run() {
                try {

                    // cost is measured as elapsedRealtime at build time minus start, so callers
                    // must take start from SystemClock.elapsedRealtime; end is only passed through
                    // as end_time.
                    long realEnd = SystemClock.elapsedRealtime();

                    long realStart = start;

                    Bundle event = new Bundle();

                    String netType = NetworkUtils.getNetworkType(AppContext.getContext());

                    event.putString(api.tencent("network"), netType);

                    // buildEventBundle reads uin from the first queued event and uses it as the
                    // request-level uin.
                    event.putString(api.tencent("uin"),
                            api.tencent("0"));

                    event.putString(api.tencent("cgi"), cgi);

                    event.putString(api.tencent("detail"), detail);

                    // device_info joins the network type, an sdcard flag (1 when the external
                    // storage state equals mounted, else 0) and the network detail.
                    // buildEventBundle later prefixes it with DeviceInfo.getDeviceInfo.
                    event.putString(api.tencent("device_info"),

                            api.tencent("network=") +

                                    netType +

                                    api.tencent("&sdcard=") +

                                    (Environment.getExternalStorageState()
                                            .equals(api.tencent("mounted")) ? 1
                                            : 0)
                                    + api.tencent("&net_type=") +

                                    NetworkUtils.getNetworkDetail(AppContext.getContext()));

                    // sample_rate stores the weight each kept event stands for: 100 divided by the
                    // sampling percentage, clamped to 1..100. The default success rate 10 gives
                    // 10, failure 100 gives 1, a configured 30 gives 3 by integer division, and
                    // 200 gives 0, which becomes 1.
                    int limit = getRetryLimit(retCode);

                    int sampleRate = 100 / limit;

                    if (sampleRate <= 0) {
                        sampleRate = 1;
                    } else if (sampleRate > 100) {
                        sampleRate = 100;
                    }

                    event.putString(api.tencent("sample_rate"),
                            String.valueOf(sampleRate));

                    event.putString(api.tencent("end_time"),
                            String.valueOf(end));

                    event.putString(api.tencent("ret_code"),
                            String.valueOf(retCode));

                    event.putString(api.tencent("size"),
                            String.valueOf(size));

                    event.putString(api.tencent("cost"),
                            String.valueOf((realEnd - realStart)));

                    event.putString(api.tencent("sdk_version"),
                            api.tencent("1.0"));

                    // Batching mirrors addReport, but uses event_batch_size and MSG_WHAT_EVENT.
                    ReportItem dataItem = new ReportItem(event);
                    eventQueue.add(dataItem);

                    int queueSize = eventQueue.size();

                    int unitTime = ReportStore.getInstance(AppContext.getContext(), null).getInt(
                            api.tencent("batch_delay"));
                    if (unitTime == 0) {
                        unitTime = 10000;
                    }

                    // Reaching the event batch size or immediately flushes now and drops the
                    // pending timer; otherwise at most one delayed flush is scheduled.
                    if (isReportDue(api.tencent("event"), queueSize) || immediately) {
                        flushEvents();

                        handler.removeMessages(MSG_WHAT_EVENT);

                    } else {

                        if (!handler.hasMessages(MSG_WHAT_EVENT)) {
                            Message msg = Message.obtain();
                            msg.what = MSG_WHAT_EVENT;
                            handler.sendMessageDelayed(msg, unitTime);
                        }
                    }
                } catch (Exception e) {
                    // A failure while building the event is logged and the event is dropped.
                    LogUtil.debug(

                            api.tencent(""),
                            api.tencent(""), e);
                }
            }
        });

    }

    /**
     * 发送HTTP请求
     *
     * @param url        请求地址
     * @param method     请求方法
     * @param params     请求参数
     * @param needReport 是否对编码后的参数再做一次URL编码
     */
    public void sendHttpRequest(final String url, final String method, final Bundle params,
                                final boolean needReport) {

        // Runs on the shared ThreadPool rather than this class's executors, and touches neither
        // queue.
        ThreadPool.execute(new Runnable() {

            public void run() {
                try {
                    // Null params logs an error and sends nothing.
                    if (params != null) {
                        // 在当前线程发送HTTP请求
                        HttpClient httpClient = null;

                        // The number of attempts comes from ReportConfig; 0 falls back to 3.
                        int MaxRetryCount = ReportConfig.getMaxRetryCount();
                        if (MaxRetryCount == 0) {
                            MaxRetryCount = 3;
                        }
                        LogUtil.debug(

                                api.tencent(""),
                                api.tencent("")
                                        + MaxRetryCount);
                        boolean isHttpSuccess = false;

                        String pathParam = "";
                        httpClient = HttpUtils.getHttpClient(AppContext.getContext(), null,
                                url);
                        // Parameters are form-encoded by HttpUtils.encodeUrl. When needReport is
                        // set, the whole encoded string is URL-encoded once more with the
                        // single-argument URLEncoder.encode, which uses the platform default
                        // charset.
                        pathParam = HttpUtils.encodeUrl(params);
                        if (needReport) {
                            pathParam = URLEncoder.encode(pathParam);
                        }

                        HttpUriRequest request = null;
                        // The method is compared after toUpperCase, so it is case-insensitive. GET
                        // appends the encoded string directly to url, so url must already end with
                        // any needed separator; POST sends it as the body. Any other method logs
                        // and returns without sending.
                        if (method.toUpperCase().equals(api.tencent("GET"))) {
                            StringBuffer url1 = new StringBuffer(url);
                            url1.append(pathParam);
                            HttpGet get = new HttpGet(url1.toString());
                            request = get;

                        } else if (method.toUpperCase().equals(api.tencent("POST"))) {
                            HttpPost post = new HttpPost(url);
                            byte[] pathBytes = BundleBuilder.toBytes(pathParam);
                            ByteArrayEntity bae = new ByteArrayEntity(pathBytes);
                            post.setEntity(bae);
                            request = post;

                        } else {
                            LogUtil.error(

                                    api.tencent(""),
                                    api.tencent(""));
                            return;
                        }

                        request.addHeader(

                                api.tencent("Accept-Encoding"),
                                api.tencent("gzip"));
                        request.addHeader(

                                api.tencent("Content-Type"),
                                api.tencent("application/x-www-form-urlencoded"));

                        // retryCount counts attempts. Only connect and socket timeouts go round
                        // again; any response, 200 or not, and any other exception end the loop.
                        // With MaxRetryCount 3 and three timeouts, there are three attempts and
                        // isHttpSuccess stays false.
                        int retryCount = 0;
                        do {
                            ++retryCount;

                            try {
                                HttpResponse response = httpClient.execute(request);
                                final int statusCode = response.getStatusLine().getStatusCode();
                                LogUtil.debug(

                                        api.tencent(""), api.tencent("")
                                                + statusCode);

                                if (statusCode != HttpStatus.SC_OK) {

                                    LogUtil.debug(

                                            api.tencent(""),
                                            api.tencent(""));
                                    break;
                                }

                                isHttpSuccess = true;

                                LogUtil.debug(

                                        api.tencent(""),
                                        api.tencent(""));
                                break;
                            } catch (ConnectTimeoutException e) {
                                LogUtil.debug(

                                        api.tencent(""),
                                        api.tencent(""));
                            } catch (SocketTimeoutException e) {

                                LogUtil.debug(

                                        api.tencent(""),
                                        api.tencent(""));
                            } catch (Exception e) {
                                LogUtil.debug(

                                        api.tencent(""), api.tencent(""));
                                break;
                            }
                        } while (retryCount < MaxRetryCount);

                        // The outcome is only logged; nothing is returned to the caller or queued
                        // for later.
                        if (isHttpSuccess) {

                            LogUtil.debug(

                                    api.tencent(""), api.tencent(""));
                        } else {
                            LogUtil.debug(

                                    api.tencent(""),
                                    api.tencent(""));
                        }
                    } else {
                        LogUtil.error(

                                api.tencent(""), api.tencent(""));
                    }
                } catch (Exception e) {
                    LogUtil.debug(

                            api.tencent(""), api.tencent(""));
                }

            }
        });
    }

    /**
     * 判断是否将要发送缓存数据， 根据当前缓存大小和SDK所需的缓存大小 来判断。
     *
     * @param cgi       上报的cgi
     * @param cacheSize 上报的缓存大小
     * @return 缓存大小是否已达到上限
     */
    protected boolean isReportDue(String cgi, int cacheSize) {
        // An unrecognised cgi keeps a limit of 0, so cacheSize >= 0 is true and any batch counts
        // as due.
        int cacheLimit = 0;
        if (cgi.equals(api.tencent("report"))) {
            cacheLimit = ReportStore
                    .getInstance(AppContext.getContext(), null)
                    .getInt(

                            api.tencent("report_batch_size"));
            cacheLimit = (cacheLimit == 0) ? 5
                    : cacheLimit;

        } else if (cgi.equals(api.tencent("event"))) {
            cacheLimit = ReportStore
                    .getInstance(AppContext.getContext(), null)
                    .getInt(

                            api.tencent("event_batch_size"));
            cacheLimit = (cacheLimit == 0) ? 5
                    : cacheLimit;
        }
        LogUtil.debug(

                api.tencent(""),
                api.tencent("") + cgi
                        + api.tencent("") + cacheSize
                        + api.tencent("") + cacheLimit);

        // With the default limit of 5, sizes 1 to 4 return false and 5 or more return true.
        return cacheSize >= cacheLimit;
    }

    /**
     * 是否进行采样。
     *
     * @param type  采样类型
     * @param param 采样的参数
     * @return true 需要采样， false 不需要。
     */
    protected boolean shouldSample(String type, String param) {
        // A null or empty type returns false, meaning do not keep.
        boolean shouldSample = false;

        LogUtil.debug(

                api.tencent(""),
                api.tencent("") + type
                        + api.tencent("") + param);
        if (TextUtils.isEmpty(type)) {
            return shouldSample;
        }

        int sampleRate = 100;
        // For events, param must parse as an int return code; a non-numeric param returns false,
        // so the event is dropped unless the caller forces it.
        if (type.equals(api.tencent("event"))) {
            int retCode;
            try {
                retCode = Integer.parseInt(param);
            } catch (Exception e) {
                return false;
            }
            sampleRate = getRetryLimit(retCode);

            // random.nextInt(100) is 0..99, so a rate of 100 or more always keeps, 0 or less never
            // keeps, and 10 keeps about one call in ten.
            shouldSample = (random.nextInt(100) >= sampleRate) ? false : true;

        } else if (type.equals(api.tencent("report"))) {
            // For reports, ReportConfig supplies the percentage for the given cgi and the same
            // comparison applies; any other type stays false.
            sampleRate = ReportConfig.getSampleRate(param);

            shouldSample = (random.nextInt(100) >= sampleRate) ? false : true;
        }
        LogUtil.debug(
                api.tencent(""),
                api.tencent("")
                        + shouldSample + api.tencent("")
                        + sampleRate);
        return shouldSample;
    }

    /**
     * 根据retcode获取 打点的采样率。
     *
     * @param retCode 返回码
     * @return 采样率
     */
    protected int getRetryLimit(int retCode) {
        // Despite the name, the result is a sampling percentage. A retCode of 0 reads
        // success_sample_rate (default 10) and every other code reads failure_sample_rate (default
        // 100). shouldSample and the sample_rate weight in reportEvent both use it.
        int retryLimit = 0;
        if (retCode == 0) {
            retryLimit = ReportStore
                    .getInstance(AppContext.getContext(), null)
                    .getInt(

                            api.tencent("success_sample_rate"));
            retryLimit = (retryLimit == 0) ? 10
                    : retryLimit;

        } else {

            retryLimit = ReportStore
                    .getInstance(AppContext.getContext(), null)
                    .getInt(

                            api.tencent("failure_sample_rate"));
            retryLimit = (retryLimit == 0) ? 100
                    : retryLimit;

        }
        return retryLimit;
    }

    /**
     * 刷新打点缓存， 只发送打点的缓存。
     */
    protected void flushEvents() {
        // The send runs on networkExecutor, so the handler thread or caller returns at once.
        networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null bundle means there is nothing to send, and the method returns with
                    // the queue and the saved cache untouched.
                    Bundle eventCache = buildEventBundle();
                    if (eventCache == null) {
                        return;
                    }

                    // event_retry_count caps the attempts; 0 falls back to 3.
                    int retryCount = 0;
                    int retryLimit = ReportStore.getInstance(AppContext.getContext(), null)
                            .getInt(

                                    api.tencent("event_retry_count"));
                    if (retryLimit == 0) {
                        retryLimit = 3;
                    }
                    LogUtil.debug(

                            api.tencent(""),
                            api.tencent("")
                                    + retryLimit);
                    boolean isHttpSuccess = false;

                    // 加入重试逻辑
                    do {
                        // Each attempt builds a new client and POST with the same form-encoded
                        // body. Only timeouts lead to another attempt; a response of any status
                        // ends the loop through the break below.
                        ++retryCount;
                        try {
                            HttpClient httpClient = HttpUtils.getHttpClient(AppContext.getContext(), null,
                                    api.tencent("http://stat.open.qq.com/event.cgi"));

                            HttpPost post = new HttpPost(api.tencent("http://stat.open.qq.com/event.cgi"));
                            post.addHeader(

                                    api.tencent("Accept-Encoding"),
                                    api.tencent("gzip"));

                            post.setHeader(

                                    api.tencent("Content-Type"),
                                    api.tencent("application/x-www-form-urlencoded"));

                            String path = HttpUtils.encodeUrl(eventCache);
                            byte[] pathBytes = BundleBuilder.toBytes(path);
                            ByteArrayEntity bae = new ByteArrayEntity(pathBytes);

                            post.setEntity(bae);
                            HttpResponse response = httpClient.execute(post);

                            int statusCode = response.getStatusLine().getStatusCode();

                            LogUtil.debug(

                                    api.tencent(""), api.tencent("")
                                            + statusCode);

                            // Only a 200 counts as success. It deletes the saved event_cache,
                            // whose items buildEventBundle already merged into this batch.
                            if (statusCode == HttpStatus.SC_OK) {
                                ObjectCacheHelper.getInstance().deleteByKey(

                                        api.tencent("event_cache"));
                                isHttpSuccess = true;
                            }
                            break;

                        } catch (ConnectTimeoutException e) {
                            LogUtil.debug(

                                    api.tencent(""),
                                    api.tencent(""), e);
                        } catch (SocketTimeoutException e) {

                            LogUtil.debug(

                                    api.tencent(""),
                                    api.tencent(""), e);
                        } catch (Exception e) {
                            LogUtil.debug(

                                    api.tencent(""),
                                    api.tencent(""), e);
                            break;
                        }

                    } while (retryCount < retryLimit);
                    // On failure the whole queue is saved under event_cache for the next build to
                    // reload, both the new events and the ones merged from the cache.
                    if (!isHttpSuccess) {
                        ObjectCacheHelper.getInstance().saveList(

                                api.tencent("event_cache"),
                                eventQueue);
                    }

                    // The queue is cleared whether or not the send worked; failed items survive
                    // only through the saved cache.
                    eventQueue.clear();

                } catch (Exception e) {
                    LogUtil.debug(

                            api.tencent(""),
                            api.tencent(""), e);
                }
            }
        });
    }

    /**
     * 构建发送打点的 请求数据。
     *
     * @return 构建后请求的数据。
     */
    protected Bundle buildEventBundle() {

        // Checked before the cache is loaded, so saved events are resent only when at least one
        // new event is queued.
        if (eventQueue.size() == 0) {
            return null;
        }
        // The first queued event supplies the request-level uin.
        ReportItem reportItem = (ReportItem) eventQueue.get(0);
        if (reportItem == null) {
            LogUtil.debug(

                    api.tencent(""),
                    api.tencent(""));
            return null;
        }
        // Despite its name, imei holds the first event's uin value.
        String imei = (String) reportItem.params.get(api.tencent("uin"));

        List<Serializable> cachePOJOList = ObjectCacheHelper.getInstance().loadList(

                api.tencent("event_cache"));
        // Cached items are appended after the in-memory ones. With 2 new and 3 cached events,
        // indices 0..4 are sent, new first.
        if (cachePOJOList != null) {
            // 将原来缓存的数据放到eventQueue列表中。 一起发送。
            eventQueue.addAll(cachePOJOList);
        }

        LogUtil.debug(

                api.tencent(""), api.tencent("")
                        + eventQueue.size());

        if (eventQueue.size() == 0) {
            return null;
        }

        Bundle eventReqData = new Bundle();
        try {
            eventReqData.putString(api.tencent("uin"),
                    imei);

            eventReqData.putString(api.tencent("platform"),
                    api.tencent("android"));

            eventReqData.putString(api.tencent("device"),
                    Build.DEVICE); // 手机型号

            eventReqData.putString(api.tencent("sdk_name"),
                    api.tencent("open_sdk"));

            eventReqData.putString(api.tencent("protocol"),
                    api.tencent("1"));

            // Each event is flattened into keys made of its index followed by a per-field suffix,
            // so one form body carries the whole batch.
            for (int i = 0; i < eventQueue.size(); i++) {

                ReportItem dataItem = (ReportItem) eventQueue.get(i);

                eventReqData.putString(i + api.tencent("_network"),
                        (String) dataItem.params.get(api.tencent("network")));
                eventReqData.putString(i + api.tencent("_cgi"),
                        (String) dataItem.params.get(api.tencent("cgi")));
                eventReqData.putString(i + api.tencent("_detail"),
                        (String) dataItem.params.get(api.tencent("detail")));
                eventReqData.putString(i + api.tencent("_sample_rate"),
                        (String) dataItem.params.get(api.tencent("sample_rate")));
                eventReqData.putString(i + api.tencent("_end_time"),
                        (String) dataItem.params.get(api.tencent("end_time")));
                eventReqData.putString(i + api.tencent("_ret_code"),
                        (String) dataItem.params.get(api.tencent("ret_code")));
                eventReqData.putString(i + api.tencent("_size"),
                        (String) dataItem.params.get(api.tencent("size")));
                eventReqData.putString(i + api.tencent("_cost"),
                        (String) dataItem.params.get(api.tencent("cost")));
                eventReqData.putString(i + api.tencent("_sdk_version"),
                        (String) dataItem.params.get(api.tencent("sdk_version")));

                // Current device info is prefixed to each event's stored device_info string; it is
                // taken at send time, not at event time.
                String key = DeviceInfo.getDeviceInfo(AppContext.getContext()) + api.tencent("&")
                        + (String) dataItem.params.get(api.tencent("device_info"));

                eventReqData.putString(i + api.tencent("_device_info"), key);
            }
        } catch (Exception e) {
            // Any failure, such as a queue entry that is not a ReportItem, returns null.
            // flushEvents then stops without clearing the queue.
            LogUtil.debug(

                    api.tencent(""), api.tencent(""), e);
            return null;
        }

        // Debug Info
        LogUtil.verbose(

                api.tencent(""),
                api.tencent("") + eventReqData.toString());

        return eventReqData;
    }

    /**
     * 构建上报的请求内容
     *
     * @return 构建后的数据
     */
    protected Bundle buildReportBundle() {
        // Unlike buildEventBundle, the saved report_cache is merged before any emptiness check, so
        // cached reports are resent even when no new report is queued.
        List<Serializable> cachePOJOList = ObjectCacheHelper.getInstance().loadList(

                api.tencent("report_cache"));
        if (cachePOJOList != null) {
            // 将原来缓存的数据放到reportQueue列表中。 一起发送。
            reportQueue.addAll(cachePOJOList);
        }

        LogUtil.debug(

                api.tencent(""), api.tencent("")
                        + reportQueue.size());

        if (reportQueue.size() == 0) {
            return null;
        }

        // Each ReportItem becomes one JSON object of its params; null values become empty strings,
        // and a key that cannot be put is logged and skipped.
        JSONArray reportArray = new JSONArray();
        for (Serializable data : reportQueue) {
            JSONObject reportItem = new JSONObject();
            ReportItem dataItem = (ReportItem) data;

            for (String name : dataItem.params.keySet()) {

                try {
                    String value = dataItem.params.get(name);
                    if (value == null) {
                        value = "";
                    }
                    reportItem.put(name, value);
                } catch (JSONException e) {
                    LogUtil.debug(

                            api.tencent(""), api.tencent(""), e);
                }
            }
            reportArray.put(reportItem);
        }

        // reportBody is only logged; the request uses jsonBody below.
        String reportBody = reportArray.toString();

        LogUtil.verbose(

                api.tencent(""),
                api.tencent("") + reportBody);

        Bundle report = new Bundle();

        // The request is a Bundle with a single data entry holding an object with a reports array,
        // which flushReports form-encodes as the POST body.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put(api.tencent("reports"),
                    reportArray);
        } catch (JSONException e) {
            LogUtil.debug(

                    api.tencent(""),
                    api.tencent(""), e);
            // Failing to wrap the array returns null, so flushReports sends nothing and leaves the
            // queue as it is.
            return null;
        }
        report.putString(api.tencent("data"),
                jsonBody.toString());
        return report;
    }

    /**
     * 刷新上报的缓存， 只发送上报的缓存。
     */
    protected void flushReports() {
        // Runs on backgroundExecutor, the same executor that builds report items.
        backgroundExecutor.execute(new Runnable() {
            public void run() {

                int retryCount = 0;
                // report_retry_count caps the attempts; 0 falls back to 3.
                int retryLimit = ReportStore.getInstance(AppContext.getContext(), null)
                        .getInt(

                                api.tencent("report_retry_count"));
                if (retryLimit == 0) {
                    retryLimit = 3;
                }
                LogUtil.debug(

                        api.tencent(""),
                        api.tencent("")
                                + retryLimit);
                boolean isHttpSuccess = false;

                // A null bundle (nothing queued or cached, or a JSON failure) returns before any
                // network use.
                Bundle report = buildReportBundle();
                if (report == null) {
                    return;
                }
                // 加入重试逻辑
                while (retryCount++ < retryLimit) {
                    try {

                        HttpClient httpClient = HttpUtils.getHttpClient(AppContext.getContext(), null,
                                api.tencent("http://stat.open.qq.com/report.cgi"));

                        HttpPost post = new HttpPost(api.tencent("http://stat.open.qq.com/report.cgi"));
                        post.addHeader(

                                api.tencent("Content-Type"),
                                api.tencent("application/x-www-form-urlencoded"));

                        String path = HttpUtils.encodeUrl(report);

                        LogUtil.debug(

                                api.tencent(""), api.tencent("")
                                        + path.getBytes().length
                                        + api.tencent(""));
                        byte[] pathBytes = BundleBuilder.toBytes(path);
                        ByteArrayEntity bae = new ByteArrayEntity(pathBytes);

                        post.setEntity(bae);
                        HttpResponse response = httpClient.execute(post);

                        final int statusCode = response.getStatusLine().getStatusCode();

                        LogUtil.debug(

                                api.tencent(""), api.tencent("")
                                        + statusCode);
                        // A non-200 response ends the loop without another attempt and leaves
                        // isHttpSuccess false.
                        if (statusCode != HttpStatus.SC_OK) {
                            break;
                        }

                        isHttpSuccess = true;
                        break;
                    } catch (ConnectTimeoutException e) {
                        LogUtil.debug(

                                api.tencent(""),
                                api.tencent(""), e);
                    } catch (SocketTimeoutException e) {

                        LogUtil.debug(

                                api.tencent(""),
                                api.tencent(""), e);
                    } catch (Exception e) {
                        LogUtil.debug(

                                api.tencent(""),
                                api.tencent(""), e);
                        break;
                    }
                }

                // On failure the whole queue, including reports merged from the cache, is saved
                // under report_cache; on success the saved copy is deleted.
                if (!isHttpSuccess) {
                    ObjectCacheHelper.getInstance().saveList(

                            api.tencent("report_cache"),
                            reportQueue);
                } else {
                    ObjectCacheHelper.getInstance().deleteByKey(

                            api.tencent("report_cache"));

                }
                // Cleared in both cases; unsent reports live on only in report_cache until the
                // next flush reloads them.
                reportQueue.clear();
            }
        });
    }
}
