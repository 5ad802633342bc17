/*
 * Delivers a bound number through onBind and failures through the inherited callback.
 */
package com.tortetro.sdklogic.open.listener;

public interface OnGetBindMobileNumListener extends OnBindGeneralListener {

	int CODE_3 = 3;
	int CODE_10 = 10;
	int CODE_11 = 11;
	int ERROR = 8;
	int CODE_16 = 16;

	void onBind(String number);

}
