/*
 * Copies a Bundle's entries into a string map, so a report can be serialized and cached.
 */
package com.tencent.open.cache;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 一条上报或打点的数据，可序列化以便缓存。
 */
public class ReportItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public HashMap<String, String> params = new HashMap<String, String>();

    public ReportItem(Bundle bundle) {
        for (String key : bundle.keySet()) {
            // Keys whose values are not Strings map to null.
            params.put(key, bundle.getString(key));
        }
    }
}
