/*
 * Collects parameters in a LinkedHashMap, which keeps insertion order, and prepareRequest copies
 * them into the inherited RequestParams. Parameters added after that call are not sent unless
 * prepareRequest runs again.
 */
package com.tortetro.sdkcore.aas.logic;

import com.loopj.android.http.RequestParams;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口请求参数：addParam 按顺序收集参数，prepareRequest 生成请求，在所有参数添加完之后调用
 */
public class AccessRequestParams extends RequestParams {

    private final Map<String, String> accessParams = new LinkedHashMap<String, String>();

    public void addParam(String name, String value) {
        // Adding a name again replaces its value but keeps its first position.
        accessParams.put(name, value);
    }

    public void prepareRequest() {
        for (Map.Entry<String, String> entry : accessParams.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }
}
