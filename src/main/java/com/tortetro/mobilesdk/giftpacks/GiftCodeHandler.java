/*
 * Parses the JSON reply to an exchange-code request and hands the result back to the owning
 * GiftPackManager. Code 0 passes the returned item to showExchangeCodeDialog with true, and code
 * 6018 asks the owner to updateExchangeCode for the stored article id. Any other code, or a parse
 * failure, is ignored after the stack trace is printed.
 */
package com.tortetro.mobilesdk.giftpacks;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class GiftCodeHandler extends AsyncHttpResponseHandler {
	private GiftPackManager owner;
	private int articleId;
	
	GiftCodeHandler(GiftPackManager owner, int articleId) {
		super();
		this.owner = owner;
		this.articleId = articleId;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		try {
			String info = new String(response, "UTF-8");
			JSONObject json = new JSONObject(info);
			int code = json.getInt("code");
			switch (code) {
			case 0:
				String item = json.getString("item");
				owner.showExchangeCodeDialog(item, true);
				break;
			case 6018:
				owner.updateExchangeCode(articleId);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
