/*
 * Adds onSuccess to the inherited failure callback; ERROR is 8 here, as in the sibling listeners.
 */
package com.tortetro.sdklogic.open.listener;

public interface OnGetMobileCodeListener extends OnBindGeneralListener {

	int CODE_10 = 10;
	int CODE_15 = 15;
	int CODE_13 = 13;
	int CODE_14 = 14;
	int CODE_16 = 16;
	int CODE_17 = 17;
	int ERROR = 8;

	void onSuccess();

}
