/*
 * Handles a gift-list reply by finding the first row whose iArticleId matches the article this
 * handler was created for and showing its cCdkey through showExchangeCodeDialog with false. The
 * reply holds a list object with a header array of column names and a data array of row arrays, so
 * columns are located by name rather than by a fixed position. No match or an empty key shows
 * nothing, and parse errors are only printed.
 */
package com.tortetro.mobilesdk.giftpacks;

import android.text.TextUtils;

import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

final class GiftListHandler extends AsyncHttpResponseHandler {
	private GiftPackManager owner;
	private int articleId;
	
	GiftListHandler(GiftPackManager owner, int articleId) {
		super();
		this.owner = owner;
		this.articleId = articleId;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		try {
			String info = new String(response, "UTF-8");
			LogUtil.d("TAG", info);
			JSONObject json = new JSONObject(info);
			JSONObject listObj = json.getJSONObject("list");
			JSONArray headerArray = listObj.getJSONArray("header");
			JSONArray dataArray = listObj.getJSONArray("data");
			// column name -> column index within each data row
			HashMap<String, Integer> nameMap = new HashMap<String, Integer>();
			for (int i = 0; i < headerArray.length(); i++) {
				nameMap.put(headerArray.getString(i), i);
			}

			for (int i = 0; i < dataArray.length(); i++) {
				JSONArray itemObj = dataArray.getJSONArray(i);
				int articleId = itemObj.getInt(nameMap.get("iArticleId"));
				if (articleId == this.articleId) {
					String cCdkey = itemObj.getString(nameMap.get("cCdkey"));
					// A matching row with an empty key is skipped and the scan continues.
					if (!TextUtils.isEmpty(cCdkey)) {
						owner.showExchangeCodeDialog(cCdkey, false);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
		super.onFailure(statusCode, headers, response, throwable);
	}
}
