/*
 * Bind-mobile listener that adds a success callback; its int constants are implicitly public
 * static final.
 */
package com.tortetro.sdklogic.open.listener;

public interface OnBindMobileListener extends OnBindGeneralListener {

	int SUCCESS = 4;
	int CODE_10 = 10;
	int CODE_18 = 18;
	int CODE_19 = 19;
	int CODE_14 = 14;
	int CODE_20 = 20;
	int ERROR = 8;
	int CODE_16 = 16;
	int CODE_17 = 17;

	void onSuccess();

}
