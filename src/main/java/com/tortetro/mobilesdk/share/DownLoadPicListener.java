/*
 * Callback type with a single method, result, through which implementers receive a byte array.
 */
package com.tortetro.mobilesdk.share;

public interface DownLoadPicListener {
	void result(byte[] bytes);
}
