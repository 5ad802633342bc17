/*
 * Game-side listener that SnailMiscCallbackListener calls with the payment result code.
 */
package com.tortetro.mobilesdk;

public abstract class OnPayProcessListener {
	public abstract void finishPayProcess(int resultCode);
}
