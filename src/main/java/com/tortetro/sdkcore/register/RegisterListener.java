/*
 * Callback for a registration attempt, which reports either success or failure with a numeric code
 * and a reason text.
 */
package com.tortetro.sdkcore.register;

public interface RegisterListener {
	
	public void onSuccess();
	
	public void onFailure(int failureCode, String reason);
}
