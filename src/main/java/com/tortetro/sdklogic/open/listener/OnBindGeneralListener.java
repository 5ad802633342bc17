/*
 * Package-private base that gives bind listeners a shared failure callback with a code and a
 * message.
 */
package com.tortetro.sdklogic.open.listener;

interface OnBindGeneralListener {

	void onFailure(int errorCode, String errorMsg);

}
