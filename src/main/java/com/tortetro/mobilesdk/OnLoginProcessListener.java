/*
 * Game-side listener given the final login result, where 0 means success.
 */
package com.tortetro.mobilesdk;

public abstract class OnLoginProcessListener {
	/**
	 * 登录流程结束
	 * @param result
	 */
	public abstract void finishLoginProcess(int result);
}
