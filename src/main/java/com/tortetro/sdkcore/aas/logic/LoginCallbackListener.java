package com.tortetro.sdkcore.aas.logic;

/**
 * 登录流程回调
 */
public interface LoginCallbackListener {

	/**
	 * 登录失败结束
	 *
	 * @param endState  0 一键/IMSI登录，1 账号登录，2 注册
	 * @param errorCode 错误码
	 */
	public void end(int endState, int errorCode);

	/**
	 * 登录成功，进入下一步
	 */
	public void forwardTo();
}
