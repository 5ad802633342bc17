/*
 * Writes the SDK's login state to shared preferences through SharedPrefsHelper, using the context
 * inherited from SharedPrefsBase. Most string values go through CryptoUtils.aesEncryptHex before
 * saving. Booleans and a few strings (device user, encrypted code, user data, channel id and flag,
 * sso) are saved as given. Real-name status, certificate fields, the head-icon URL and the cached
 * image use keys built from the account id that SharedReader returns, and the status and
 * certificate writers do nothing when no id is present. The account is saved twice: once masked,
 * and once as three separately encrypted pieces.
 */
package com.tortetro.sdkcore.localdata.sharedprefs;

import android.text.TextUtils;

import com.tortetro.mobilesdk.AccountHistory;
import com.tortetro.sdkcore.util.CryptoUtils;
import com.snaillogin.SnailSDK;

public final class LoginPrefsStore extends SharedPrefsBase {
	public final void setLoginSaved(boolean isLoginSaved) {
		SharedPrefsHelper.save(context, "i_s", isLoginSaved);
	}

	public final void setDeviceMark(String deviceMark) {
		// The device mark is encrypted before saving; LoginResultHandler writes it after a one-key
		// login while an uplink is pending.
		String encrypted = CryptoUtils.aesEncryptHex(deviceMark, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "o_d_m", encrypted);
	}

	public final void setAlias(String alias) {
		String encrypted = CryptoUtils.aesEncryptHex(alias, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "alias", encrypted);
	}

	/**
	 * The head, middle and tail pieces are always written together, and concatenating them in that
	 * order gives back the original account.
	 */
	private void setAccountHead(String head) {
		String encrypted = CryptoUtils.aesEncryptHex(head, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "a_o", encrypted);
	}

	private void setAccountMiddle(String middle) {
		String encrypted = CryptoUtils.aesEncryptHex(middle, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "a_r", encrypted);
	}

	private void setAccountTail(String tail) {
		String encrypted = CryptoUtils.aesEncryptHex(tail, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "a_t", encrypted);
	}

	// 遮盖账号中间部分，并分段保存原始片段
	private String maskAccount(String account) {
		// The pieces stay null when the account is shorter than three characters, so nothing is
		// saved and the account comes back unchanged.
		String _head = null;
		String _tail = null;
		String _middle = null;
		// A three-character account such as "abc" splits into "a", "b" and "c" and becomes "a*c",
		// with a single star.
		if (account.length() == 3) {
			_head = account.substring(0, 1);
			_tail = account.substring(2, 3);
			_middle = account.substring(1, 2);
			account = _head + "*" + _tail;
		} else if (account.length() > 3) {
			// For an even length n, the middle is the two characters from (n-2)/2 to (n+2)/2. With
			// n=8, "abcdefgh" gives head "abc", middle "de", tail "fgh" and the result
			// "abc***fgh".
			if (account.length() % 2 == 0) {
				_head = account.substring(0, (account.length() - 2) / 2);
				_tail = account.substring((account.length() + 2) / 2, account.length());
				_middle = account.substring((account.length() - 2) / 2, (account.length() + 2) / 2);
				account = _head + "***" + _tail;
			} else if (account.length() % 2 == 1) {
				_head = account.substring(0, (account.length() - 3) / 2);
				_tail = account.substring((account.length() + 3) / 2, account.length());
				_middle = account.substring((account.length() - 3) / 2, (account.length() + 3) / 2);
				account = _head + "***" + _tail;
			}
		}

		// For every length of three or more, each piece has at least one character, so this check
		// only skips short accounts.
		if (!TextUtils.isEmpty(_head) && !TextUtils.isEmpty(_middle) && !TextUtils.isEmpty(_tail)){
			setAccountHead(_head);
			setAccountMiddle(_middle);
			setAccountTail(_tail);
		}
		return account;
	}

	public final void saveMaskedAccount(String account) {
		// The split is the same as in maskAccount, and the masked form is then stored encrypted
		// under "p_n": for example, "abcde" is stored as "a***e". The account must not be null,
		// because length() is called on it.
		String _head = null;
		String _tail = null;
		String _middle = null;
		if (account.length() == 3) {
			_head = account.substring(0, 1);
			_tail = account.substring(2, 3);
			_middle = account.substring(1, 2);
			account = _head + "*" + _tail;
		} else if (account.length() > 3) {
			if (account.length() % 2 == 0) {
				_head = account.substring(0, (account.length() - 2) / 2);
				_tail = account.substring((account.length() + 2) / 2, account.length());
				_middle = account.substring((account.length() - 2) / 2, (account.length() + 2) / 2);
				account = _head + "***" + _tail;
			} else if (account.length() % 2 == 1) {
				_head = account.substring(0, (account.length() - 3) / 2);
				_tail = account.substring((account.length() + 3) / 2, account.length());
				_middle = account.substring((account.length() - 3) / 2, (account.length() + 3) / 2);
				account = _head + "***" + _tail;
			}
		}

		if (!TextUtils.isEmpty(_head) && !TextUtils.isEmpty(_middle) && !TextUtils.isEmpty(_tail)){
			setAccountHead(_head);
			setAccountMiddle(_middle);
			setAccountTail(_tail);
		}

		String encrypted = CryptoUtils.aesEncryptHex(account, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "p_n", encrypted);
	}

	public final void saveLoginInfo(String loginName, String loginPass, boolean isFastReg) {
		// An empty or null name leaves the account history untouched.
		if (TextUtils.isEmpty(loginName)) {
			return;
		}
		// The name is lower-cased before AccountHistory saves it, but the password is passed on as
		// given.
		loginName = loginName.toLowerCase();
		AccountHistory.getInstance(context).saveAccount(context, loginName, loginPass, isFastReg);
	}

	public final void setAccountId(String accountId) {
		String encrypted = CryptoUtils.aesEncryptHex(accountId, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "a_i", encrypted);
	}

	public final void setPassword(String password) {
		// The password is upper-cased before encryption, so the stored value loses its original
		// letter case. It must not be null.
		password = password.toUpperCase();
		String encrypted = CryptoUtils.aesEncryptHex(password, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "n_n_u", encrypted);
	}

	public final void setIsAccountLogin(boolean isAccountLogin) {
		SharedPrefsHelper.save(context, "is_acc_login", isAccountLogin);
	}

	public final void setIsFastReg(boolean isFastReg) {
		SharedPrefsHelper.save(context, "i_f_r_r", isFastReg);
	}

	public final void setOneKeyLogin(boolean isOneKeyLogin) {
		SharedPrefsHelper.save(context, "o_k", isOneKeyLogin);
	}

	public final void setIsEmail(boolean isEmail) {
		SharedPrefsHelper.save(context, "i_em", isEmail);
	}

	public final void setLoginUuid(String uuid) {
		String encrypted = CryptoUtils.aesEncryptHex(uuid, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "ca_u", encrypted);
	}

	public final void setIsIdentityLogin(boolean isIdentityLogin) {
		SharedPrefsHelper.save(context, "i_i_l", isIdentityLogin);
	}

	private void setFastLoginId(String fastLoginId) {
		String encrypted = CryptoUtils.aesEncryptHex(fastLoginId, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "i_f_l", encrypted);
	}

	public final void setPhoneNumber(String phoneNumber) {
		String encrypted = CryptoUtils.aesEncryptHex(phoneNumber, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "i_p_n", encrypted);
	}

	public final void setRealNameStatus(int status) {
		// The key is the current account id followed by "r_l_s", so each account keeps its own
		// status.
		final SharedReader reader = new SharedReader();
		if (!reader.hasAccountId()) {
			return;
		}
		String encrypted = CryptoUtils.aesEncryptHex(String.valueOf(status), "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, reader.getAccountId() + "r_l_s", encrypted);
	}

	public final void saveCredentials(String certName, String certCode, String certNumber) {
		// All three certificate values share the account-id prefix and are encrypted separately;
		// when no id is stored, none of them is written.
		final SharedReader reader = new SharedReader();
		if (!reader.hasAccountId()) {
			return;
		}
		String encrypted = CryptoUtils.aesEncryptHex(certName, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, reader.getAccountId() + "c_c_n", encrypted);
		encrypted = CryptoUtils.aesEncryptHex(certCode, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, reader.getAccountId() + "c_c_p", encrypted);
		encrypted = CryptoUtils.aesEncryptHex(certNumber, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, reader.getAccountId() + "c_c_p_n", encrypted);
	}

	public final void setSessionId(String sessionId) {
		// SnailSDK receives the plain session id before the encrypted copy is persisted.
		SnailSDK.setSessionID(sessionId);
		String encrypted = CryptoUtils.aesEncryptHex(sessionId, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "sso_s_i", encrypted);
	}

	private void downloadHeadIcon(String headUrl) {
		new Thread(new HeadIconDownloader(this, headUrl)).start();
	}

	/**
	 * 保存头像url时，同时下载并保存图片
	 * 
	 * @param headUrl
	 */
	public final void setHeadIconUrl(final String headUrl) {
		// The download thread starts before the URL is saved and runs independently. The URL key
		// uses the account id read now, while the image key is built only when the download
		// finishes.
		new Thread(new HeadIconDownloader(this, headUrl)).start();

		String encrypted = CryptoUtils.aesEncryptHex(headUrl, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "c_p" + new SharedReader().getAccountId(), encrypted);
	}

	public final void setMobileHint(boolean enable) {
		SharedPrefsHelper.save(context, "m_h", enable);
	}

	public final void setSessionInfo(String info) {
		String encrypted = CryptoUtils.aesEncryptHex(info, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "s_i", encrypted);
	}

	public final void setRoleServerId(String roleServerId) {
		String encrypted = CryptoUtils.aesEncryptHex(roleServerId, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "r_o_s", encrypted);
	}

	public final void setRealAuth(String userId) {
		String encrypted = CryptoUtils.aesEncryptHex(userId, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "r_a_u", encrypted);
	}

	public final void setUid(String uid) {
		String encrypted = CryptoUtils.aesEncryptHex(uid, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "u_d", encrypted);
	}

	public final void setNickName(String nickName) {
		String encrypted = CryptoUtils.aesEncryptHex(nickName, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "n_n", encrypted);
	}

	/**
	 * This setter and the next five save their strings without passing them through CryptoUtils.
	 */
	public final void setDeviceUser(String deviceUser) {
		SharedPrefsHelper.save(context, "de_u", deviceUser);
	}

	public final void setEncryptedCode(String encryptedCode) {
		SharedPrefsHelper.save(context, "e_c_e", encryptedCode);
	}

	public final void setSdkUserDataString(String userData) {
		SharedPrefsHelper.save(context, "snailsdk_u_d_s", userData);
	}

	public final void setChannelId(String channelId) {
		SharedPrefsHelper.save(context, "c_channelid", channelId);
	}

	public final void setChannelFlag(String flag) {
		SharedPrefsHelper.save(context, "c_f_l", flag);
	}

	private void setSso(String sso) {
		SharedPrefsHelper.save(context, "sso", sso);
	}

	/**
	 * This only ever writes true; no method here clears the flag.
	 */
	public final void markSplashShown() {
		SharedPrefsHelper.save(context, "h_s_f_p", true);
	}

	public final void setCachedLogoutAds(String logoutAds) {
		String encrypted = CryptoUtils.aesEncryptHex(logoutAds, "AES_KEY_16_BYTES");
		SharedPrefsHelper.save(context, "l_g_d_a", encrypted);
	}
}
