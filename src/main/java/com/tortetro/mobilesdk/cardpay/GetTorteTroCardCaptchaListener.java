/*
 * Callbacks for a captcha fetch: image received, none required, or request failed.
 */
package com.tortetro.mobilesdk.cardpay;

import android.graphics.Bitmap;

public interface GetTorteTroCardCaptchaListener {

	public void hasCaptcha(Bitmap bitmap);
	
	public void notCaptcha();

	public void getCaptchaError();
}
