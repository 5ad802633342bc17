/*
 * Private integer result codes for platform operations. Zero means success. Values from -1 to -22
 * cover general and account failures, the -1000 block covers parameter and login state, and the
 * -2000 block covers payment outcomes. The value -5000 marks a server timeout.
 */
package com.tortetro.sdkcore.open;

public final class PlatformErrorCodes {

	private static int SNAIL_COM_PLATFORM_SUCCESS = 0;

	/**
	 * Cancel is -2 and sits between -1 and -3, so the declaration order does not follow the
	 * numeric order.
	 */
	private static int SNAIL_COM_PLATFORM_ERROR_CANCEL = -2;
	
	private static int SNAIL_COM_PLATFORM_ERROR_UNINIT = -1;
	
	private static int SNAIL_COM_PLATFORM_ERROR_UNKNOW = -3;
	
	private static int SNAIL_COM_PLATFORM_ERROR_SEND_SMS_FAILED = -4;
	
	private static int SNAIL_COM_PLATFORM_ERROR_UUID = -5;

	private static int SNAIL_COM_PLATFORM_ERROR_SEND_STATE = -6;
	
	/**
	 * -7 is what SmsRegister and OneKeyRegister report when a server reply cannot be parsed.
	 */
	private static int SNAIL_COM_PLATFORM_ERROR_SERVER_RES_ERROR = -7;
	
	private static int SNAIL_COM_PLATFORM_ERROR_OPERATION_FAILED = -8;

	private static int SNAIL_COM_PLATFORM_ERROR_NETWORK_ERROR = -9;

	/**
	 * -10 matches what OneKeyRegister reports when the one-key request fails or is rejected.
	 */
	private static int SNAIL_COM_PLATFORM_ERROR_ONE_KEY_REGISTER_FAILED = -10;

	private static int SNAIL_COM_PLATFORM_ERROR_LOGIN_FAIL = -11;

	private static int SNAIL_COM_PLATFORM_ERROR_ACCOUNT_FROZEN = -12;

	private static int SNAIL_COM_PLATFORM_ERROR_ACCOUNT_LOCKED = -13;

	private static int SNAIL_COM_PLATFORM_ERROR_PASSWORD_INCORRECT = -14;

	private static int SNAIL_COM_PLATFORM_ERROR_SEND_SMS_TIMEOUT = -15;

	/**
	 * -16 matches what SmsRegister reports when its callback carries no data.
	 */
	private static int SNAIL_COM_PLATFORM_ERROR_CONNECT_TO_SERVER_FAILED = -16;

	private static int SNAIL_COM_PLATFORM_ERROR_VERIFY_FAILED = -17;

	/**
	 * -18 is the code GeneralRegister passes for both unreadable replies and replies without data.
	 */
	private static int SNAIL_COM_PLATFORM_ERROR_REGISTER_FAILED = -18;

	private static int SNAIL_COM_PLATFORM_ERROR_AIDUUD_NOTMATCH = -19;

	private static int SNAIL_COM_PLATFORM_ERROR_UNABLE_ONE_KEY_REGISTER = -20;

	private static int ERROR_ACCOUNT_EXPIRED = -21;
	
	private static int SNAIL_COM_PLATFORM_ERROR_ACCOUNT_NON_EXISTENT = -22;
	
	/**
	 * Payment codes start at -2002; no -2000 or -2001 is defined here.
	 */
	private static int SNAIL_COM_PLATFORM_ERROR_PAY_CANCEL = -2002;
	private static int SNAIL_COM_PLATFORM_ERROR_PAY_REQUEST_SUBMITTED = -2003;
	private static int SNAIL_COM_PLATFORM_ERROR_PAY_CLOSED = -2004;
	private static int SNAIL_COM_PLATFORM_ERROR_PAY_FAILURE = -2005;
	private static int SNAIL_COM_PLATFORM_ERROR_OTHER_PAY = -2006;

	private static int SNAIL_COM_PLATFORM_ERROR_PARAM_IS_NULL = -1000;
	private static int SNAIL_COM_PLATFORM_ERROR_NEED_LOGIN = -1001;
	/**
	 * Unlike its neighbours this value is positive, so a test for a negative code would not catch
	 * it.
	 */
	private static int SNAIL_COM_PLATFORM_ERROR_SESSION_OUTOFDATE = 1008;
	
	private static int ERROR_SERVER_TIMEOUT = -5000;

}
