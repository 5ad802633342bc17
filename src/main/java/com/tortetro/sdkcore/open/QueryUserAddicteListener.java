/*
 * Callback with one method per validation state: none or reset, waiting, passed and not passed.
 */
package com.tortetro.sdkcore.open;

public interface QueryUserAddicteListener {
	public void noOrResetValidate(int leadUsed);
	public void waitValidate();
	public void validatePass();
	public void validateUnPass();
}
