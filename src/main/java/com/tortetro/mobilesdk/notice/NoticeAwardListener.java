/*
 * Callback that reports success with a message, or failure without details.
 */
package com.tortetro.mobilesdk.notice;

interface NoticeAwardListener {
	void onSuccess(String msg);

	void onFailure();
}
