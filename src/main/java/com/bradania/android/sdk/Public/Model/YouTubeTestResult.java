/*
 * Splits a raw probe result on '|' into key/value pairs once, at construction. It keeps the raw
 * text for toString and holds a cell list that a caller sets later.
 */
package com.bradania.android.sdk.Public.Model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Outcome of the video page-load test: the "|key=value" fields of the probe result and the cells
 * seen during it.
 */
public class YouTubeTestResult {
    private final String rawResult;
    private final Map<String, String> values = new HashMap<>();
    private List<SCellInfo> cellInfoList;

    public YouTubeTestResult(String result) {
        this.rawResult = result;
        if (result != null) {
            for (String part : result.split("\\|")) {
                int eq = part.indexOf('=');
                // Parts without '=', or starting with it, are dropped. Only the first '=' splits,
                // so "b=x=y" maps b to "x=y", and a repeated key keeps its last value.
                if (eq > 0) {
                    values.put(part.substring(0, eq), part.substring(eq + 1));
                }
            }
        }
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void setCellInfoList(List<SCellInfo> cellInfoList) {
        this.cellInfoList = cellInfoList;
    }

    @Override
    public String toString() {
        return "YouTubeTestResult{" + rawResult + ", cells=" + cellInfoList + '}';
    }
}
