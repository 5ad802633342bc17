/*
 * Reads the SDK's login and profile state from the default shared preferences. Most string values
 * are stored as hex AES ciphertext and follow one pattern: read with an empty default, then
 * decrypt only when non-empty, so an absent key yields "". A few getters (uuid, SSO session) ask
 * the login library first and fall back to the stored copy. The real-name and certificate getters
 * use keys prefixed with the current account id, and the profile and head icon use keys suffixed
 * with it, so all of them depend on getAccountId. Flags and some ids are stored and returned as
 * plain values.
 */
package com.tortetro.sdkcore.localdata.sharedprefs;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tortetro.mobilesdk.AccountHistory;
import com.tortetro.sdkcore.util.CryptoUtils;
import com.tortetro.sdkcore.util.ImageUtils;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailSDK;
import com.snaillogin.utils.CommonUtil;

/**
 * sharedPrefs读类
 */
public final class SharedReader extends SharedPrefsBase {
    /**
     * Every decryption in this class uses this key, so stored ciphertext must have been made with
     * the same key to read back.
     */
    private static final String AES_KEY = "AES_KEY_16_BYTES";

    private String TAG = "SharedReader";

    /**
     * 是否已SharedPrefs Saved
     */
    public final boolean isSettingSaved() {
        // Plain boolean flag; false when never written.
        return SharedPrefsHelper.read(context, "i_s", false);
    }

    /**
     * 获取OK标志
     * 
     * @param defValue defalut value
     * @return boolean value
     */
    public final boolean getOkFlag(boolean defValue) {
        // The caller supplies the default, unlike the other boolean flags here, which default to
        // false.
        return SharedPrefsHelper.read(context, "o_k", defValue);
    }

    /**
     * 获取手机号
     */
    public final String getPhoneNumber() {
        String encPhoneNo = SharedPrefsHelper.read(context, "i_p_n", "");
        if (!TextUtils.isEmpty(encPhoneNo)) {
            encPhoneNo = CryptoUtils.aesDecryptHex(encPhoneNo, AES_KEY);
        }
        return encPhoneNo;
    }

    /**
     * 判断手机号SharedPrefs中是否存在
     * 
     * @return boolean
     */
    public final boolean hasPhoneNumber() {
        // Decrypts on every call; true only when the decrypted text is non-empty.
        if (!TextUtils.isEmpty(this.getPhoneNumber())) {
            return true;
        } else {
            return false;
        }

    }

    public final boolean isIdentityLogin() {
        return SharedPrefsHelper.read(context, "i_i_l", false);
    }

    private String getLoginIdentifier() {
        String encLoginIdentifier = SharedPrefsHelper.read(context, "i_f_l", "");
        if (!TextUtils.isEmpty(encLoginIdentifier)) {
            encLoginIdentifier = CryptoUtils.aesDecryptHex(encLoginIdentifier, AES_KEY);
        }
        return encLoginIdentifier;
    }

    public final String getUuid() {
        String encUuid;
        try {
            // The login library's value wins; an exception or an empty result falls back to the
            // cached, decrypted "ca_u" entry.
            encUuid = SnailSDK.getLoginUUID();
        } catch (Exception e) {
            LogUtil.e(TAG, "get billing uuid error");
            LogUtil.w(TAG, e);
            return getCachedUuid();
        }
        // Uses isEmpty, so a null uuid from the library also falls back to the cache.
        if (TextUtils.isEmpty(encUuid)) {
            encUuid = getCachedUuid();
        }
        return encUuid;
    }

    private String getCachedUuid() {
        String encCaUuid = SharedPrefsHelper.read(context, "ca_u", "");
        if (!TextUtils.isEmpty(encCaUuid)) {
            return CryptoUtils.aesDecryptHex(encCaUuid, AES_KEY);
        } else {
            return encCaUuid;
        }
    }

    public final boolean hasCachedUuid() {
        if (!TextUtils.isEmpty(this.getCachedUuid())) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasLoginIdentifier() {
        if (!TextUtils.isEmpty(this.getLoginIdentifier())) {
            return true;
        } else {
            return false;
        }
    }

    private String getOfflineDeviceId() {
        String encOfflineId = SharedPrefsHelper.read(context, "o_d_m", "");
        if (!TextUtils.isEmpty(encOfflineId)) {
            return CryptoUtils.aesDecryptHex(encOfflineId, AES_KEY);
        } else {
            return encOfflineId;
        }
    }

    /**
     * 获取从SharedPrefs中存的用户账号ID
     */
    public final String getAccountId() {
        // Many getters below call this to build per-account keys, so each of them repeats this
        // read and decrypt.
        String encAccountId = SharedPrefsHelper.read(context, "a_i", "");
        if (!TextUtils.isEmpty(encAccountId)) {
            encAccountId = CryptoUtils.aesDecryptHex(encAccountId, AES_KEY);
        }
        return encAccountId;
    }

    /**
     * 判断用户账号ID是否存在
     */
    public final boolean hasAccountId() {
        if (!TextUtils.isEmpty(this.getAccountId())) {
            return true;
        } else {
            return false;
        }
    }

    private String getAccountHead() {
        String encPart = SharedPrefsHelper.read(context, "a_o", "");
        if (!TextUtils.isEmpty(encPart)) {
            encPart = CryptoUtils.aesDecryptHex(encPart, AES_KEY);
        }
        return encPart;
    }

    private String getAccountMiddle() {
        String encPart = SharedPrefsHelper.read(context, "a_r", "");
        if (!TextUtils.isEmpty(encPart)) {
            encPart = CryptoUtils.aesDecryptHex(encPart, AES_KEY);
        }
        return encPart;
    }

    private String getAccountTail() {
        String encPart = SharedPrefsHelper.read(context, "a_t", "");
        if (!TextUtils.isEmpty(encPart)) {
            encPart = CryptoUtils.aesDecryptHex(encPart, AES_KEY);
        }
        return encPart;
    }

    /**
     * The account is kept in three separately encrypted parts and joined in order one, two, three.
     */
    public final String getFullAccount() {
        String head = this.getAccountHead();
        String middle = this.getAccountMiddle();
        String tail = this.getAccountTail();

        // For example, head "ab", an empty middle and tail "cd" give "abcd".
        String account = head + middle + tail;
        // Null only when all three parts are empty; one missing part still yields a partial account.
        if (TextUtils.isEmpty(head) && TextUtils.isEmpty(middle) && TextUtils.isEmpty(tail)) {
            account = null;
        }

        return account;
    }

    /**
     * 判断Toekn是否存在
     */
    public final boolean hasFullAccount() {
        // True as soon as any of the three parts decrypts to non-empty text.
        if (!TextUtils.isEmpty(this.getFullAccount())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 获取密码
     */
    public final String getPassword() {
        String encPassword = SharedPrefsHelper.read(context, "n_n_u", "");
        if (!TextUtils.isEmpty(encPassword)) {
            return CryptoUtils.aesDecryptHex(encPassword, AES_KEY);
        } else {
            return encPassword;
        }
    }
    
    /**
     * 判断密码是否存在
     */
    public final boolean hasPassword() {
        // True only when the stored password decrypts to non-empty text.
        if (!TextUtils.isEmpty(this.getPassword())) {
            return true;
        } else {
            return false;
        }

    }

    public final String getStoredValue(String key) {
        String defValue = "";
        // Lowercased before the emptiness check, so a null key throws here;
        // SharedWriter.removeStoredValue lowercases too, so "Foo" and "foo" reach the same
        // AccountHistory entry.
        key = key.toLowerCase();
        if (!TextUtils.isEmpty(key)) {
            // The value comes from AccountHistory, not from shared preferences directly.
            return AccountHistory.getInstance(context).getAccountExtra(key);
        }
        // Reached only for an empty, non-null key.
        return defValue;
    }

    private String getAlias() {
        String alias = SharedPrefsHelper.read(context, "alias", "");
        if (!TextUtils.isEmpty(alias)) {
            alias = CryptoUtils.aesDecryptHex(alias, AES_KEY);
        }
        return alias;
    }

    /**
     * 获取登录的账号
     */
    public final String getLoginAccount() {

        // A missing flag defaults to true, meaning account login, which returns the full account.
        boolean isAccLogin = SharedPrefsHelper.read(context, "is_acc_login", true);
        // Only an explicit false flag plus a non-empty decrypted alias picks the alias; on that
        // path getAlias runs, and decrypts, twice.
        if (!isAccLogin && !TextUtils.isEmpty(this.getAlias())) {
            // Falls back to the full account even when the alias is empty.
            return this.getAlias();
        } else {
            // The full account may be null when no parts are stored.
            return this.getFullAccount();
        }
    }

    /**
     * 是否记录了快速注册标志
     */
    public final boolean isFastReg() {
         return SharedPrefsHelper.read(context, "i_f_r_r", false);
    }

    public final int getRealNameStatus() {

        String encRealNameStatus = "";
        if (this.hasAccountId()) {
            // Per-account key: account id "123" reads "123r_l_s"; with no account id nothing is
            // read.
            encRealNameStatus = SharedPrefsHelper.read(context, this.getAccountId() + "r_l_s", "");
        }
        // An absent status counts as 1; a stored value must decrypt to an integer string, or
        // parseInt throws NumberFormatException.
        return TextUtils.isEmpty(encRealNameStatus) ? 1 : Integer.parseInt(CryptoUtils.aesDecryptHex(encRealNameStatus,
                AES_KEY));
    }

    public final String getCertName() {
        String encCertName = "";
        if (this.hasAccountId()) {
            // Same account-id prefix scheme as the real-name status; the same applies to the cert
            // code and number below.
            encCertName = SharedPrefsHelper.read(context, this.getAccountId() + "c_c_n", "");
        }
        return TextUtils.isEmpty(encCertName) ? "" : CryptoUtils
                .aesDecryptHex(encCertName, AES_KEY);
    }

    public final String getCertCode() {
        String encCertCode = "";
        if (this.hasAccountId()) {
            encCertCode = SharedPrefsHelper.read(context, this.getAccountId() + "c_c_p", "");
        }
        return TextUtils.isEmpty(encCertCode) ? "" : CryptoUtils
                .aesDecryptHex(encCertCode, AES_KEY);
    }

    public final String getCertNumber() {
        String encCertNumber = "";
        if (this.hasAccountId()) {
            encCertNumber = SharedPrefsHelper.read(context, this.getAccountId() + "c_c_p_n", "");
        }
        return TextUtils.isEmpty(encCertNumber) ? "" : CryptoUtils
                .aesDecryptHex(encCertNumber, AES_KEY);
    }

    public final String getSsoSessionId() {
        String encSsoSession = "";
        try {
            // The login library's session id comes first; if it throws or is empty, the stored
            // "sso_s_i" copy is decrypted instead.
            encSsoSession = CommonUtil.getSessionID();
        } catch (Exception e) {
            LogUtil.e(TAG, "getSsoSessionId error");
            LogUtil.w(TAG, e);
        }
        if (TextUtils.isEmpty(encSsoSession)) {
            encSsoSession = SharedPrefsHelper.read(context, "sso_s_i", "");
            if (!TextUtils.isEmpty(encSsoSession)) {
                // The stored copy is hex ciphertext, while the library value is used as returned.
                encSsoSession = CryptoUtils.aesDecryptHex(encSsoSession, AES_KEY);
            }
        }
        return encSsoSession;
    }

    private String getCachedProfile() {
        // The account id is appended after the prefix, so with no account id the key is just
        // "c_p".
        String encProfile = SharedPrefsHelper.read(context, "c_p" + getAccountId(), "");
        if (!TextUtils.isEmpty(encProfile)) {
            return CryptoUtils.aesDecryptHex(encProfile, AES_KEY);
        } else {
            return encProfile;
        }
    }

    public final Bitmap getHeadIcon() {
        // The head icon is stored as plain base64 under "c_headIcon" plus the account id and is
        // not decrypted; an empty value returns null.
        String base64 = SharedPrefsHelper.read(context, "c_headIcon" + getAccountId(), "");
        Bitmap headIcon = null;
        if (!TextUtils.isEmpty(base64)) {
            headIcon = ImageUtils.base64ToBitmap(base64);
        }
        return headIcon;
    }

    private boolean isMigrated() {
        return SharedPrefsHelper.read(context, "m_h", false);
    }

    /***
     * 若已标记迁移，清理session信息
     * 
     */
    public final void clearSessionIfMigrated() {
        // Reads the migration flag directly; when it is set, session keys are cleared through
        // SharedWriter and then the mobile hint is turned off.
        if (SharedPrefsHelper.read(context, "m_h", false)) {
            SharedWriter writer = new SharedWriter();
            // The new writer and store objects each take the context from SdkConfig at
            // construction.
            writer.clearSession();
            LoginPrefsStore loginStore = new LoginPrefsStore();
            loginStore.setMobileHint(false);
        }
    }

    public final String getRegionServer() {
        String encPregionServer = SharedPrefsHelper.read(context, "r_o_s", "");
        if (!TextUtils.isEmpty(encPregionServer)) {
            encPregionServer = CryptoUtils.aesDecryptHex(encPregionServer, AES_KEY);
        }
        return encPregionServer;
    }

    public final String getRealAuthUser() {
        String encRealAuthUserId = SharedPrefsHelper.read(context, "r_a_u", "");
        if (!TextUtils.isEmpty(encRealAuthUserId)) {
            encRealAuthUserId = CryptoUtils.aesDecryptHex(encRealAuthUserId, AES_KEY);
        }
        return encRealAuthUserId;
    }

    public final String getSessionId() {
        String encSessionId = SharedPrefsHelper.read(context, "s_i", "");
        if (!TextUtils.isEmpty(encSessionId)) {
            encSessionId = CryptoUtils.aesDecryptHex(encSessionId, AES_KEY);
        }
        return encSessionId;
    }

    /**
     * 获取用户ID
     */
    public final String getUid() {
        // The user id sits under "u_d", one of the keys SharedWriter.clearSession removes, so it
        // reads "" after a session clear.
        String encUserId = SharedPrefsHelper.read(context, "u_d", "");
        if (!TextUtils.isEmpty(encUserId)) {
            encUserId = CryptoUtils.aesDecryptHex(encUserId, AES_KEY);
        }
        return encUserId;
    }

    /**
     * 获取账号
     */
    public final String getAccount() {

        // Only this getter catches decryption errors: on an exception, the stored hex text is
        // returned as it was read, and the error is logged.
        String encAccount = SharedPrefsHelper.read(context, "p_n", "");

        if (!TextUtils.isEmpty(encAccount)) {

            try {
                encAccount = CryptoUtils.aesDecryptHex(encAccount, AES_KEY);

            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }

        }
        return encAccount;
        
    }

    public final String getNickName() {
        String encNickName = SharedPrefsHelper.read(context, "n_n", "");
        if (!TextUtils.isEmpty(encNickName)) {
            encNickName = CryptoUtils.aesDecryptHex(encNickName, AES_KEY);
        }
        return encNickName;
    }

    /**
     * 是否已登录
     */
    public final boolean isLoggedIn() {
        // All five values must be non-empty. The checks short-circuit left to right, so the SSO
        // session id, which may query the login library, is fetched first.
        if (!TextUtils.isEmpty(this.getSsoSessionId()) && !TextUtils.isEmpty(this.getAccountId())
                && !TextUtils.isEmpty(this.getAccount()) && !TextUtils.isEmpty(this.getSessionId())
                && !TextUtils.isEmpty(this.getUid())) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * 获取快速登录标识
     */
    public final String getFastLoginFlag() {
        // Returned as stored, without decryption; the same holds for the device user id, encrypted
        // IMEI and SDK device uuid below.
        return SharedPrefsHelper.read(context, "c_f_l", "");
    }

    public final String getDeviceUserId() {
        return SharedPrefsHelper.read(context, "de_u", "");
    }

    public final String getEncryptedImei() {
        return SharedPrefsHelper.read(context, "e_c_e", "");
        
    }

    public final String getSdkDeviceUuid() {
        return SharedPrefsHelper.read(context, "snailsdk_u_d_s", "");
    }

    public final String getChannelId() {
        // Unlike the other string reads, the default here is "0", which ManifestReader falls back
        // to for the media id.
        return SharedPrefsHelper.read(context, "c_channelid", "0");
    }

    private String getSsoToken() {
        return SharedPrefsHelper.read(context, "sso", "");
    }

    private boolean isEmailBound() {
        return SharedPrefsHelper.read(context, "i_em", false);
    }

    public final boolean hasSetFingerPay() {
        return SharedPrefsHelper.read(context, "h_s_f_p", false);
    }

    public final String getCachedLogoutAds() {
        // Stored encrypted like most strings; empty when nothing was cached.
        String encLogoutAds = SharedPrefsHelper.read(context, "l_g_d_a", "");
        if (!TextUtils.isEmpty(encLogoutAds)) {
            encLogoutAds = CryptoUtils.aesDecryptHex(encLogoutAds, AES_KEY);
        }
        return encLogoutAds;
    }
}
