/*
 * Callback that receives a result code, a balance and an isVirtual value, all passed as ints.
 */
package com.tortetro.sdkcore.open;

public interface QueryBalanceListener {
	public void onResult(int resultCode, int balance, int isVirtual);
	
}
