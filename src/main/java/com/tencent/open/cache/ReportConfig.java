package com.tencent.open.cache;

import com.tencent.open.api;
import com.tencent.open.utils.AppContext;
import com.tencent.open.utils.ReportStore;

/**
 * 上报的配置，取自公共的ReportStore。
 */
public class ReportConfig {

    /** The retries of a one-off request; 0 when unset, which the caller takes as its default. */
    public static int getMaxRetryCount() {
        return ReportStore.getInstance(AppContext.getContext(), null).getInt(api.tencent("http_retry_count"));
    }

    /** The percentage of the reports of a cgi that are sent; 100 when unset. */
    public static int getSampleRate(String cgi) {
        int rate = ReportStore.getInstance(AppContext.getContext(), null).getInt(api.tencent("sample_rate_") + cgi);
        return rate == 0 ? 100 : rate;
    }
}
