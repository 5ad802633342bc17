/*
 * Base class for the callback that receives the final integer result of the login process.
 */
package com.tortetro.sdkcore.open;

public abstract class LoginProcessListener {

	public abstract void finishLoginProcess(int result);
}
