/*
 * Callback for an image download: one overload reports a status code and message, and the other
 * delivers the downloaded bytes.
 */
package com.tortetro.sdkcore.open;

public interface DownLoadPicListener {
	
	public void result(int code, String message);
	
	public void result(byte[] data);

}
