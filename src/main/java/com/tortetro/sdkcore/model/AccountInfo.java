/*
 * Mutable holder for a user name, a session token and a remember-login flag, with no behaviour of
 * its own.
 */
package com.tortetro.sdkcore.model;

public final class AccountInfo {
	public String userName;
	public String sessionToken;
	public boolean rememberLogin;
}
