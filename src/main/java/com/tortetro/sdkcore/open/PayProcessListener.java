/*
 * Base class for the callback that receives the final integer result code of the payment process.
 */
package com.tortetro.sdkcore.open;

public abstract class PayProcessListener {

	public abstract void finishPayProcess(int resultCode);
}
