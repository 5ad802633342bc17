/*
 * Callback that receives a result code together with an array of role key strings.
 */
package com.tortetro.sdkcore.open;

public interface RoleIdentityListener {
	
	public void result(int resultCode, String[] roleKeys);
}
