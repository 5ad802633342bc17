package com.tortetro.mobilesdk.entry;

/**
 * 登录界面收到的登录结果
 */
public interface SnailLoginListener {

	/**
	 * @param errorCode 错误码
	 * @param jumpCode  -1 关闭界面，0 按错误码处理，1 打开登录页，2 留在本页，3 选择角色
	 */
	public void result(int errorCode, int jumpCode);
}
