/*
 * Result of a card payment submit: success, or failure with an error code.
 */
package com.tortetro.mobilesdk.cardpay;

public interface TorteTroCardPayListener {

	public void paySuccess();
	
	public void payFaild(int code);
}
