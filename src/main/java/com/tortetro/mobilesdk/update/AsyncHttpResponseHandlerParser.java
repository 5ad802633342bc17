/*
 * Turns a successful HTTP body into model objects and hands both the raw text and the result to
 * the subclass; a failure passes on the status and the body text instead. The model class must
 * declare a static createFromJonArray(JSONArray, HashMap) that returns a BaseModel.
 */
package com.tortetro.mobilesdk.update;

import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析 {"list":{"header":[字段名],"data":[[行]...]}} 格式的返回，每一行由 modelClass 的
 * createFromJonArray(JSONArray, HashMap) 生成；解析失败时 bd 为 null
 */
public abstract class AsyncHttpResponseHandlerParser extends AsyncHttpResponseHandler {

	private Class<?> modelClass;

	public AsyncHttpResponseHandlerParser(Class<?> modelClass) {
		this.modelClass = modelClass;
	}

	protected abstract void onSuccess(String content, BaseData bd);

	protected abstract void onFailure(int statusCode, String content);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String content = null;
		BaseData bd = null;
		try {
			content = new String(responseBody, "UTF-8");
			LogUtil.d("AsyncHttpResponseHandlerParser", content);
			JSONObject list = new JSONObject(content).getJSONObject("list");
			JSONArray headerJA = list.getJSONArray("header");
			HashMap<String, Integer> headerHMSI = new HashMap<String, Integer>();
			for (int i = 0; i < headerJA.length(); i++) {
				// Maps each column name to its index so that a row value can be found by name; a
				// repeated name keeps its last index.
				headerHMSI.put(headerJA.getString(i), i);
			}
			JSONArray dataJA = list.getJSONArray("data");
			BaseModel[] models = new BaseModel[dataJA.length()];
			for (int i = 0; i < dataJA.length(); i++) {
				// The static method is called by reflection through invoke(null, ...), with one
				// JSONArray per row.
				models[i] = (BaseModel) modelClass.getMethod("createFromJonArray", JSONArray.class, HashMap.class)
						.invoke(null, dataJA.getJSONArray(i), headerHMSI);
			}
			bd = new BaseData(models);
		} catch (Exception e) {
			LogUtil.e("AsyncHttpResponseHandlerParser", "parse error", e);
		}
		// This is called even when parsing failed, so subclasses must handle a null bd.
		onSuccess(content, bd);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		String content = null;
		// The body may be null on a failure; content then stays null.
		if (responseBody != null) {
			try {
				content = new String(responseBody, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		onFailure(statusCode, content);
	}
}
