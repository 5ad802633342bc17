package com.tortetro.mobilesdk.superclass;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog subclass whose private constructor blocks creation from any other class.
 */
public final class BaseDialog extends Dialog {

	private BaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
