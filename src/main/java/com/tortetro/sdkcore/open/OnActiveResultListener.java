/*
 * Two-branch callback that tells the caller whether activation is needed or not.
 */
package com.tortetro.sdkcore.open;

public interface OnActiveResultListener {
	public void unwantedActive();
	
	public void needActive();
}
