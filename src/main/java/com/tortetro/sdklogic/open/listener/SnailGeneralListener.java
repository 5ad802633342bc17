/*
 * Package-private success and failure contract that several public listener interfaces extend.
 */
package com.tortetro.sdklogic.open.listener;

interface SnailGeneralListener {

	void onSuccess();

	void onFailure(int errorCode, String err);

}
