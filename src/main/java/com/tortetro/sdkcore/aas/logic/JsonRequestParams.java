/*
 * Sends a JSON object as the request body instead of form fields. addDataField collects string
 * fields, buildSecureRequest takes a snapshot of them into body, and getEntity wraps that body as
 * UTF-8 application/json. Fields added after buildSecureRequest are not sent until it is called
 * again, and without any call the body is an empty object.
 */
package com.tortetro.sdkcore.aas.logic;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 以 JSON 为请求体的参数：addDataField 收集字段，buildSecureRequest 生成请求体，post 时作为
 * application/json 发送
 */
public class JsonRequestParams extends RequestParams {

    private final JSONObject data = new JSONObject();
    private String body = "{}";

    public void addDataField(String name, String value) {
        try {
            // A failed put is only printed, so that field is left out of the body.
            data.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成请求体，在所有字段添加完之后调用
     */
    public void buildSecureRequest() {
        body = data.toString();
    }

    @Override
    public HttpEntity getEntity(ResponseHandlerInterface progressHandler) throws IOException {
        // Encoding as UTF-8 together with the charset in the content type keeps non-ASCII values
        // intact.
        StringEntity entity = new StringEntity(body, "UTF-8");
        entity.setContentType("application/json;charset=UTF-8");
        return entity;
    }

    @Override
    public String toString() {
        // Returns the body, so logging the params shows the exact JSON that is sent.
        return body;
    }
}
