/*
 * A cancelable progress dialog with a fixed waiting message, shown while captcha and payment
 * requests run; show and dismiss pass through only once ready is set.
 */
package com.tortetro.mobilesdk.cardpay;

import android.app.Activity;
import android.app.ProgressDialog;

public final class LoadingDialog extends ProgressDialog {

	private LoadingDialog ready;

	public LoadingDialog(Activity context) {
		super(context);
			setCancelable(true);
			setMessage("正在请求...");
			ready = this;
	}

	@Override
	public void show() {
		if (ready != null) {
			super.show();
		}
	}

	@Override
	public void dismiss() {
		if (ready != null) {
			super.dismiss();
		}
	}

}
