package com.tortetro.mobilesdk.open;

/**
 * Payment result callback: paySuccess on success, otherwise payFaild with the error code.
 */
public interface OnTorteTroCardPayListener {
	/**支付成功
	 */
	void paySuccess();

	/**支付失败
	 * @param errorCode 错误码
	 */
	void payFaild(int errorCode);
}
