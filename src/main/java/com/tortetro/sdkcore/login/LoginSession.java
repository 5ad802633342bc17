/*
 * Holds the in-memory state of the current login in one lazily created instance: the account,
 * login mode, account status, alias, and whether a one-key login still needs its device mark
 * saved.
 */
package com.tortetro.sdkcore.login;

/**
 * 存储已登陆账号和使用登陆模式的临时类变量
 * 
 */
public final class LoginSession {

	/**
	 * clearData drops this reference, so the next getInstance returns a fresh object with every
	 * field at its default, including uplinkPending as false.
	 */
	private static LoginSession instance;

	/**
	 * 登录账号
	 */
	private String account;

	/**
	 * 登陆模式
	 */
	private int loginMode;

	/**
	 * 当前登录用户的帐号的状态
	 */
	private int status;

	/**
	 * 别名
	 */
	private String alias;

	private LoginSession() {}

	public static synchronized LoginSession getInstance() {
		if (null == instance) {
			instance = new LoginSession();
		}
		return instance;
	}

	public static void clearData() {
		instance = null;
	}


	/**
	 * 一键登录成功后是否需要保存设备标记
	 */
	private boolean uplinkPending = false;

	public void setUplinkPending(boolean uplinkPending) {
		this.uplinkPending = uplinkPending;
	}

	public boolean isUplinkPending() {
		return uplinkPending;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	private int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

}
