/*
 * Receives the code typed into CaptchaDialog, or a cancel when the dialog closes any other way.
 */
package com.tortetro.mobilesdk.cardpay;

public interface SnailCaptchaDialogCallback {
	public void callback(String captchaCode); 
	
	public void cancle();
			
}
