/*
 * Shared base for the register classes, giving each one a log tag and the context taken from the
 * SdkConfig singleton.
 */
package com.tortetro.sdkcore.register;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortetro.sdkcore.entry.SdkConfig;

public abstract class BaseRegister {
	protected String TAG = "SnailRegister";
	/**
	 * This is read when the object is built, so the SdkConfig context must be set before any
	 * register object is created.
	 */
	protected Context context = SdkConfig.getInstance().getContext();

	private Handler mainHandler;

	protected BaseRegister() {
		super();
		new Handler(Looper.getMainLooper());
	}
}
