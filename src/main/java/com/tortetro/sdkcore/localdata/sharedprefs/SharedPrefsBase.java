/*
 * Base for the shared-preference reader and writer; it gives each instance the SdkConfig context
 * at construction. The static fields list the short preference key strings, but they are private,
 * so subclasses repeat the same literals inline. A key must therefore be renamed in every place it
 * is spelled, not only here.
 */
package com.tortetro.sdkcore.localdata.sharedprefs;

import android.content.Context;

import com.tortetro.sdkcore.entry.SdkConfig;

/**
 * 做Sharedprefs 方法Inherit
 */
public class SharedPrefsBase {
	private static String ACCOUNT = "p_n";
	private static String ACCOUNT_HEAD = "a_o";
	private static String ACCOUNT_MIDDLE = "a_r";
	private static String ACCOUNT_TAIL = "a_t";
	private static String USER_ID = "u_d";
	private static String TOKEN = "t_k";
	private static String ACCOUNT_ID = "a_i";
	private static String SESSION_ID = "s_i";
	private static String SSO_SESSION_ID = "sso_s_i";
	private static String OK_FLAG = "o_k";
	private static String EMAIL_BOUND = "i_em";
	private static String IS_SAVED = "i_s";
	private static String NICK_NAME = "n_n";
	private static String CACHED_PROFILE = "c_p";
	private static String CHANNELID = "c_channelid";
	private static String FAST_LOGIN_FLAG = "c_f_l";
	private static String CACHED_UUID = "ca_u";
	private static String DEVICE_USER_ID = "de_u";
	private static String PASSWORD = "n_n_u";
	private static String FAST_REG = "i_f_r_r";
	private static String MIGRATED = "m_h";
	private static String ACCOUNT_ARRAY = "p_n_array";
	private static String SSO_TOKEN = "sso";
	private static String ALIAS = "alias";
	private static String IS_ACC_LOGIN = "is_acc_login";
	private static String CIMEI = "e_c_e";
	private static String OFFLINE_DEVICE_ID = "o_d_m";
	private static String REAL_AUTH_USER = "r_a_u";
	private static String REGION_SERVER = "r_o_s";
	private static String SNAILLOG_DEVICE_UUID = "snailsdk_u_d_s";
	private static String REAL_NAME_STATUS = "r_l_s";
	private static String CERT_NAME = "c_c_n";
	private static String CERT_CODE = "c_c_p";
	private static String CERT_NUMBER = "c_c_p_n";
	private static String ID_LOGIN = "i_i_l";
	private static String LOGIN_IDENTIFIER = "i_f_l";
	private static String PHONE_NUMBER = "i_p_n";
	private static String FINGER_PAY = "h_s_f_p";
	private static String CACHED_LOGOUT_ADS = "l_g_d_a";

	/**
	 * Taken from SdkConfig when the object is built; a later change to the config's context does
	 * not reach instances that already exist.
	 */
	protected Context context;

	/**
	 * Protected, so only subclasses and same-package code create instances; SdkConfig must hold a
	 * context first.
	 */
	protected SharedPrefsBase() {
		this.context = SdkConfig.getInstance().getContext();
	}
}
