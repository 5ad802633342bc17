/*
 * Callback for an SMS code request, which reports either success or failure with a code; the
 * constants name the status values 0 to 3.
 */
package com.tortetro.sdkcore.register;

public interface DownlinkSmsListener {
	public static final int STATUS_IDLE = 0;
	public static final int SUCCESS = 1;
	public static final int FAILURE_TIMEOUT = 2;
	public static final int FAILURE_SEND = 3;
	
	
	public void onSuccess();
	
	/**
	 * SmsRegister passes the server's own result code here, or -7 or -16, so the code is not
	 * limited to the constants above.
	 */
	public void onFailure(int failureCode);
	
}
