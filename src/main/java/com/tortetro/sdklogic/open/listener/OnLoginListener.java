package com.tortetro.sdklogic.open.listener;

/**
 * On Login listener.
 */
public interface OnLoginListener extends SnailGeneralListener {

	/**
	 * called when login succeeds.
	 */
	@Override
	void onSuccess();

	/**
	 * called when login fails.
	 *
	 * @param errorCode error code
	 * @param err       error message
	 */
	@Override
	void onFailure(int errorCode, String err);

}
