/*
 * Request parameters that are filled on construction with the stored user id, session id and
 * configured app id, so each request built from them carries these three values.
 */
package com.tortetro.mobilesdk.superclass;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.loopj.android.http.RequestParams;

public final class CommonRequestParams extends RequestParams {

	public CommonRequestParams() {
		super();
        addCommonParams();

	}
	private void addCommonParams(){
        final SharedReader reader = new SharedReader();
        put("nUserId", reader.getUid());
        put("cIdentity", reader.getSessionId());
        // String concatenation turns the app id into text before it is put.
        put("nAppId", SdkConfig.getInstance().getAppId() + "");
    }
	
	
}
