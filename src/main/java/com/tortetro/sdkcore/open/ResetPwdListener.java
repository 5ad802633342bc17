/*
 * Callback that receives the integer result code of a password reset request.
 */
package com.tortetro.sdkcore.open;

public interface ResetPwdListener {
	public void result(int code);
}
