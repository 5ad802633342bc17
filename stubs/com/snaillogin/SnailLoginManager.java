package com.snaillogin;

import android.content.Context;
import android.telephony.SmsManager;

import com.snaillogin.utils.CommonUtil;

import org.json.JSONArray;

import static com.snaillogin.AccountStore.ACCOUNT_EXISTS;
import static com.snaillogin.AccountStore.BAD_ID_NUMBER;
import static com.snaillogin.AccountStore.BAD_INPUT;
import static com.snaillogin.AccountStore.BAD_NAME;
import static com.snaillogin.AccountStore.EPS_DONE;
import static com.snaillogin.AccountStore.EPS_MISSING;
import static com.snaillogin.AccountStore.IMSI_UNKNOWN;
import static com.snaillogin.AccountStore.NOT_LOGGED_IN;
import static com.snaillogin.AccountStore.NO_ACCOUNT;
import static com.snaillogin.AccountStore.OK;
import static com.snaillogin.AccountStore.ONE_KEY_EXPIRED;
import static com.snaillogin.AccountStore.PHONE_ALREADY_BOUND;
import static com.snaillogin.AccountStore.PHONE_TAKEN;
import static com.snaillogin.AccountStore.WRONG_CODE;
import static com.snaillogin.AccountStore.WRONG_OLD_PASSWORD;
import static com.snaillogin.AccountStore.WRONG_PASSWORD;
import static com.snaillogin.AccountStore.answer;
import static com.snaillogin.AccountStore.fail;
import static com.snaillogin.AccountStore.json;
import static com.snaillogin.AccountStore.object;

/*
 * Stand-in for the maker's login SDK (not available here): login (account, IMSI, one-key),
 * logout, password change and reset, phone and email binding, and real-name / anti-addiction
 * data, all on the in-memory accounts of AccountStore. Calls that act on "my account" use the
 * account of the last successful login. Every call answers through its callback on the main
 * thread, nearly always with success and a reply code; failure (isSuccess false) is only used for
 * a real-name form with a bad name or id number (message is JSON {"errorcode", "errormsg"}), for
 * requestBindInfo / requestCodeForBindEmail without a signed-in account, and for a one-key SMS to
 * the wrong number. This device's phone number is made up from its device id.
 */
public final class SnailLoginManager {

    private static final String RELOGIN = "登录状态已失效，请重新登录";

    private SnailLoginManager() {
    }

    // ---- login ----

    /**
     * Logs in by account name, bound phone or bound email. {@code password} is the upper-case
     * MD5 of the password (any case is accepted); the flag is not used. Reply: msgcode 1 with
     * sessionId, aid, account, alias (bound phone or ""); 13101 unknown account; 13104 wrong
     * password.
     */
    public static void login(Context context, String account, String password, boolean flag,
            SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account found = AccountStore.byLogin(account);
            if (found == null) {
                answer(callback, json("msgcode", NO_ACCOUNT, "message", "账号信息不存在"));
            } else if (found.pwdHash == null || !found.pwdHash.equalsIgnoreCase(password)) {
                answer(callback, json("msgcode", WRONG_PASSWORD, "message", "密码不正确"));
            } else {
                answer(callback, AccountStore.signIn(found));
            }
        }
    }

    /**
     * Logs in by the phone of this device's SIM. Reply: the login reply, or msgcode 10016 when the
     * phone is not this device's or has no account.
     */
    public static void loginByIMSI(Context context, String phone, String unused,
            SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account found = AccountStore.devicePhone().equals(phone)
                    ? AccountStore.byLogin(phone) : null;
            if (found == null) {
                answer(callback, json("msgcode", IMSI_UNKNOWN, "message", "无法通过本机号码登录"));
            } else {
                answer(callback, AccountStore.signIn(found));
            }
        }
    }

    /**
     * Looks up this device's phone. Reply: msgcode 1, mobile and aid of its account; both "" while
     * the phone has no account (the server learns a SIM's number from its one-key SMS).
     */
    public static void queryIMSI(Context context, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            String phone = AccountStore.devicePhone();
            AccountStore.Account found = AccountStore.byLogin(phone);
            answer(callback, json("msgcode", OK, "mobile", found == null ? "" : phone,
                    "aid", found == null ? "" : found.aid));
        }
    }

    /**
     * Starts one-key login. Reply: msgcode 1, data[0] = {sendSms (false once this device may
     * log in by one-key), sendState 1 (channel open), receiveState 1, targetNumber}.
     */
    public static void oneKeyLoginInit(Context context, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account found = AccountStore.byLogin(AccountStore.devicePhone());
            boolean deviceKnown = found != null && CommonUtil.getUUIDBySim().equals(found.deviceId);
            JSONArray data = new JSONArray().put(object("sendSms", !deviceKnown, "sendState", 1,
                    "receiveState", 1, "targetNumber", AccountStore.UPLINK_NUMBER));
            answer(callback, json("msgcode", OK, "data", data));
        }
    }

    /**
     * Sends the one-key SMS (this device's id) from this device's phone to {@code targetNumber}
     * through Android's SmsManager: the phone gets an account if it has none, this device may log
     * in to it by one-key, and oneKeyLoginPre and oneKeyLogin find it. Fails when the number is not
     * the one from oneKeyLoginInit.
     */
    public static void oneKeyLoginSend(Context context, String targetNumber, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            if (!AccountStore.UPLINK_NUMBER.equals(targetNumber)) {
                fail(callback, "短信发送失败");
                return;
            }
            SmsManager.getDefault().sendTextMessage(targetNumber, null, CommonUtil.getUUIDBySim(), null, null);
            String phone = AccountStore.devicePhone();
            AccountStore.Account found = AccountStore.byLogin(phone);
            if (found == null) {
                found = AccountStore.create(phone, null, phone);
            }
            found.deviceId = CommonUtil.getUUIDBySim();
            AccountStore.uplinkPhone = phone;
            answer(callback, json("msgcode", OK));
        }
    }

    /**
     * Polled after oneKeyLoginSend. Reply: mobile ("" until the SMS was sent), uuidAuth, aid ("" if
     * the phone has no account), mobileType.
     */
    public static void oneKeyLoginPre(Context context, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            String phone = AccountStore.uplinkPhone;
            if (phone == null) {
                answer(callback, json("mobile", "", "uuidAuth", false, "aid", "", "mobileType", ""));
                return;
            }
            AccountStore.Account found = AccountStore.byLogin(phone);
            answer(callback, json("mobile", phone, "uuidAuth", true,
                    "aid", found == null ? "" : found.aid, "mobileType", "1"));
        }
    }

    /**
     * One-key login to account {@code aid} from device {@code deviceId}, which may also be the
     * login UUID last issued to that account (a saved or the store's session). Reply: the login
     * reply; 13101 unknown account; 13108 when the device may not log in to it by one-key.
     */
    public static void oneKeyLogin(Context context, int aid, String deviceId, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account found = AccountStore.byAid(String.valueOf(aid));
            if (found == null) {
                answer(callback, json("msgcode", NO_ACCOUNT, "message", "账号信息不存在"));
            } else if (deviceId == null || !(deviceId.equals(found.deviceId) || deviceId.equals(found.loginUuid))) {
                answer(callback, json("msgcode", ONE_KEY_EXPIRED, "message", "快速登录状态已过期"));
            } else {
                answer(callback, AccountStore.signIn(found));
            }
        }
    }

    /**
     * One-key login to the account of the phone from oneKeyLoginSend. Reply: the login reply;
     * 13108 when no one-key SMS was sent; 13101 when the phone has no account.
     */
    public static void oneKeyLogin(Context context, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            if (AccountStore.uplinkPhone == null) {
                answer(callback, json("msgcode", ONE_KEY_EXPIRED, "message", "快速登录状态已过期"));
                return;
            }
            AccountStore.Account found = AccountStore.byLogin(AccountStore.uplinkPhone);
            if (found == null) {
                answer(callback, json("msgcode", NO_ACCOUNT, "message", "账号信息不存在"));
            } else {
                answer(callback, AccountStore.signIn(found));
            }
        }
    }

    /** Log switch of the real SDK; the stand-in keeps no request log, so this does nothing. */
    public static void setLogOpen(boolean open) {
    }

    /** Ends the session of the signed-in account. Reply: msgcode 1. */
    public static void logout(Context context, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            if (AccountStore.current != null) {
                AccountStore.current.session = null;
                AccountStore.current = null;
            }
            AccountStore.loginUuid = "";
            answer(callback, json("msgcode", OK));
        }
    }

    // ---- password ----

    /** Reply: code 1, bindState (1 = the account of this phone/name has a phone bound). */
    public static void forgetPwdQueryMobile(Context context, String mobile, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account found = AccountStore.byLogin(mobile);
            answer(callback, json("code", OK, "bindState", found != null && found.phone != null ? 1 : 0));
        }
    }

    /** Sends a reset code to the bound phone. Reply: code (1 = sent), message. */
    public static void requestSMSForResetPwd(Context context, String mobile, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account found = AccountStore.byLogin(mobile);
            if (found == null || found.phone == null) {
                answer(callback, json("code", NO_ACCOUNT, "message", "账号尚未绑定手机"));
            } else {
                AccountStore.sendCode(found.phone);
                answer(callback, json("code", OK, "message", "验证码已发送"));
            }
        }
    }

    /**
     * Sets the (plain) new password if {@code smsCode} is the last code sent to the bound phone.
     * Reply: code (1 = reset), message.
     */
    public static void resetPwdBySMS(Context context, String mobile, String newPwd, String smsCode,
            SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account found = AccountStore.byLogin(mobile);
            if (found == null || found.phone == null) {
                answer(callback, json("code", NO_ACCOUNT, "message", "账号尚未绑定手机"));
            } else if (newPwd == null || newPwd.isEmpty()) {
                answer(callback, json("code", BAD_INPUT, "message", "密码不能为空"));
            } else if (!AccountStore.checkCode(found.phone, smsCode)) {
                answer(callback, json("code", WRONG_CODE, "message", "验证码错误"));
            } else {
                found.pwdHash = AccountStore.md5(newPwd);
                answer(callback, json("code", OK, "message", "密码已重置"));
            }
        }
    }

    /**
     * Changes the password of the signed-in account. {@code oldPwd} may be plain or its MD5,
     * {@code newPwd} is plain; the flag is not used. Reply: msgcode 1 with sessionId; 13107 wrong
     * old password (with sessionId); 13126 nobody signed in.
     */
    public static void modifyPwdByOldPwd(Context context, String oldPwd, String newPwd, boolean flag,
            SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account me = AccountStore.current;
            if (me == null) {
                answer(callback, json("msgcode", NOT_LOGGED_IN, "message", RELOGIN));
            } else if (oldPwd == null || me.pwdHash == null
                    || !(oldPwd.equalsIgnoreCase(me.pwdHash) || AccountStore.md5(oldPwd).equals(me.pwdHash))) {
                answer(callback, json("msgcode", WRONG_OLD_PASSWORD, "sessionId", me.session,
                        "message", "旧密码不正确"));
            } else if (newPwd == null || newPwd.isEmpty()) {
                answer(callback, json("msgcode", BAD_INPUT, "sessionId", me.session, "message", "密码不能为空"));
            } else {
                me.pwdHash = AccountStore.md5(newPwd);
                answer(callback, json("msgcode", OK, "sessionId", me.session, "message", "密码已修改"));
            }
        }
    }

    // ---- phone binding (signed-in account) ----

    /** Binds a phone. Reply: msgcode 1, 13126, 54067 (already has one), 54069 (bad code), 54070 (taken). */
    public static void bindPhoneBySMS(Context context, String mobile, String code, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            answer(callback, json("msgcode", setPhone(mobile, code)));
        }
    }

    /** Sends a code to a phone to bind. Reply: msgcode 1, 13126, 54067 (already has one), 54070 (taken); message. */
    public static void requestSMSForBindPhone(Context context, String phone, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account me = AccountStore.current;
            AccountStore.Account owner = AccountStore.byLogin(phone);
            if (me == null) {
                answer(callback, json("msgcode", NOT_LOGGED_IN, "message", RELOGIN));
            } else if (me.phone != null) {
                answer(callback, json("msgcode", PHONE_ALREADY_BOUND, "message", "帐号已绑定手机"));
            } else if (phone == null || phone.isEmpty() || (owner != null && owner != me)) {
                answer(callback, json("msgcode", PHONE_TAKEN, "message", "该手机号已绑定其他账号"));
            } else {
                AccountStore.sendCode(phone);
                answer(callback, json("msgcode", OK, "message", "验证码已发送"));
            }
        }
    }

    /** Sends a code to the bound phone. Reply: msgcode, message. */
    public static void requestSMSForVerifyOldPhone(Context context, String phone, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account me = AccountStore.current;
            if (me == null) {
                answer(callback, json("msgcode", NOT_LOGGED_IN, "message", RELOGIN));
            } else if (phone == null || !phone.equals(me.phone)) {
                answer(callback, json("msgcode", WRONG_CODE, "message", "手机号与绑定手机不一致"));
            } else {
                AccountStore.sendCode(phone);
                answer(callback, json("msgcode", OK, "message", "验证码已发送"));
            }
        }
    }

    /** Sends a code to a new phone. Reply: msgcode, message. */
    public static void requestSMSForVerifyNewPhone(Context context, String phone, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account me = AccountStore.current;
            AccountStore.Account owner = AccountStore.byLogin(phone);
            if (me == null) {
                answer(callback, json("msgcode", NOT_LOGGED_IN, "message", RELOGIN));
            } else if (phone == null || phone.isEmpty()) {
                answer(callback, json("msgcode", BAD_INPUT, "message", "手机号不能为空"));
            } else if (owner != null && owner != me) {
                answer(callback, json("msgcode", PHONE_TAKEN, "message", "该手机号已绑定其他账号"));
            } else {
                AccountStore.sendCode(phone);
                answer(callback, json("msgcode", OK, "message", "验证码已发送"));
            }
        }
    }

    /** Checks the code sent to the bound phone; then the phone may be changed. Reply: msgcode, message. */
    public static void verifyOldPhoneBySMS(Context context, String phone, String code, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account me = AccountStore.current;
            if (me == null) {
                answer(callback, json("msgcode", NOT_LOGGED_IN, "message", RELOGIN));
            } else if (phone == null || !phone.equals(me.phone) || !AccountStore.checkCode(phone, code)) {
                answer(callback, json("msgcode", WRONG_CODE, "message", "验证码错误"));
            } else {
                me.oldPhoneVerified = true;
                answer(callback, json("msgcode", OK, "message", "验证成功"));
            }
        }
    }

    /** Binds the new phone (after verifyOldPhoneBySMS). Reply: msgcode, message. */
    public static void verifyNewPhoneBySMS(Context context, String phone, String code, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            int result = setPhone(phone, code);
            answer(callback, json("msgcode", result, "message", phoneMessage(result)));
        }
    }

    // ---- email binding (signed-in account; the token argument is not used) ----

    /**
     * Reply: msgcode 1, info = {isEmailAuthed (1 = bound), email, isMobileAuthed (1 = bound), mobile};
     * failure when nobody is signed in.
     */
    public static void requestBindInfo(Context context, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account me = AccountStore.current;
            if (me == null) {
                fail(callback, RELOGIN);
                return;
            }
            answer(callback, json("msgcode", OK, "info", object("isEmailAuthed", me.email == null ? 0 : 1,
                    "email", me.email == null ? "" : me.email, "isMobileAuthed", me.phone == null ? 0 : 1,
                    "mobile", me.phone == null ? "" : me.phone)));
        }
    }

    /** Sends a code to the email to bind. Reply: sessionId, message; failure when nobody is signed in. */
    public static void requestCodeForBindEmail(Context context, String email, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account me = AccountStore.current;
            if (me == null || email == null || email.isEmpty()) {
                fail(callback, RELOGIN);
                return;
            }
            AccountStore.sendCode(email);
            answer(callback, json("sessionId", me.session, "message", "验证码已发送"));
        }
    }

    /** Sends a code to the bound email. Reply: message. */
    public static void requestCodeForVerifyOldEmail(Context context, String token, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account me = AccountStore.current;
            if (me == null || me.email == null) {
                answer(callback, json("message", me == null ? RELOGIN : "尚未绑定邮箱"));
                return;
            }
            AccountStore.sendCode(me.email);
            answer(callback, json("message", "验证码已发送"));
        }
    }

    /** Sends a code to a new email. Reply: message. */
    public static void requestCodeForVerifyNewEmail(Context context, String token, String email,
            SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            if (AccountStore.current == null || email == null || email.isEmpty()) {
                answer(callback, json("message", RELOGIN));
                return;
            }
            AccountStore.sendCode(email);
            answer(callback, json("message", "验证码已发送"));
        }
    }

    /** Binds the email. Reply: msgcode, msg. */
    public static void uniteBindEmail(Context context, String email, String code, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            int result = setEmail(email, code);
            answer(callback, json("msgcode", result, "msg", emailMessage(result)));
        }
    }

    /** Removes the bound email if the code sent to it matches. Reply: msgcode, msg. */
    public static void unbindEmail(Context context, String token, String email, String code,
            SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            int result = checkOldEmail(code);
            if (result == OK) {
                AccountStore.current.email = null;
            }
            answer(callback, json("msgcode", result, "msg", emailMessage(result)));
        }
    }

    /** Binds a new email (after unbindEmail or verifyOldEmailByCode). Reply: msgcode, msg. */
    public static void changeEmail(Context context, String token, String email, String code,
            SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            int result = setEmail(email, code);
            answer(callback, json("msgcode", result, "msg", emailMessage(result)));
        }
    }

    /** Binds the email. Reply: msgcode, message, sessionId. */
    public static void verifyEmailByCode(Context context, String email, String code, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            int result = setEmail(email, code);
            String session = AccountStore.current == null ? "" : AccountStore.current.session;
            answer(callback, json("msgcode", result, "message", emailMessage(result), "sessionId", session));
        }
    }

    /** Checks the code sent to the bound email; then the email may be changed. Reply: code, message. */
    public static void verifyOldEmailByCode(Context context, String token, String code, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            int result = checkOldEmail(code);
            if (result == OK) {
                AccountStore.current.oldEmailVerified = true;
            }
            answer(callback, json("code", result, "message", emailMessage(result)));
        }
    }

    /** Binds a new email (after verifyOldEmailByCode). Reply: code, message. */
    public static void verifyNewEmailByCode(Context context, String token, String email, String code,
            SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            int result = setEmail(email, code);
            answer(callback, json("code", result, "message", emailMessage(result)));
        }
    }

    // ---- real name / anti-addiction ----

    /**
     * Reply: msgcode 13113 (no real-name data yet, the form is to be shown), 13114 (already
     * given), 13101 (unknown account); message.
     */
    public static void queryEPS(Context context, String account, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account found = AccountStore.byLogin(account);
            if (found == null) {
                answer(callback, json("msgcode", NO_ACCOUNT, "message", "账号信息不存在"));
            } else if (found.realName == null) {
                answer(callback, json("msgcode", EPS_MISSING, "message", "尚未填写防沉迷信息"));
            } else {
                answer(callback, json("msgcode", EPS_DONE, "message", "已填写防沉迷信息"));
            }
        }
    }

    /** Stores the anti-addiction data of the account (name, phone or email). See {@link #setRealName}. */
    public static void updateEPS(Context context, String account, String phone, String realName,
            String idNumber, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            setRealName(AccountStore.byLogin(account), phone, realName, idNumber, callback);
        }
    }

    /** Stores the real-name data of the account with this aid. See {@link #setRealName}. */
    public static void updateCertification(Context context, String accountId, String phone,
            String trueName, String idNumber, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            setRealName(AccountStore.byAid(accountId), phone, trueName, idNumber, callback);
        }
    }

    /**
     * Failure with message {"errorcode": -10004, "errormsg"} for a bad name or -10005 for a bad id
     * number (15 digits, or 17 digits and a digit or X); otherwise success with msgcode (1 saved,
     * 13101 unknown account) and message.
     */
    private static void setRealName(AccountStore.Account account, String phone, String name,
            String idNumber, SnailSDK.Callback callback) {
        if (name == null || !name.trim().matches("[\\u4e00-\\u9fa5A-Za-z·• ]{2,30}")) {
            fail(callback, json("errorcode", BAD_NAME, "errormsg", "请输入正确的姓名"));
        } else if (idNumber == null || !idNumber.trim().matches("\\d{15}|\\d{17}[0-9Xx]")) {
            fail(callback, json("errorcode", BAD_ID_NUMBER, "errormsg", "请输入有效的身份证号"));
        } else if (account == null) {
            answer(callback, json("msgcode", NO_ACCOUNT, "message", "账号信息不存在"));
        } else {
            account.realName = name.trim();
            account.idNumber = idNumber.trim();
            account.realNamePhone = phone;
            answer(callback, json("msgcode", OK, "message", "提交成功"));
        }
    }

    /** Binds {@code phone} to the signed-in account if allowed; returns the msgcode. */
    private static int setPhone(String phone, String code) {
        AccountStore.Account me = AccountStore.current;
        AccountStore.Account owner = AccountStore.byLogin(phone);
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        if (me.phone != null && !me.oldPhoneVerified) {
            return PHONE_ALREADY_BOUND;
        }
        if (owner != null && owner != me) {
            return PHONE_TAKEN;
        }
        if (!AccountStore.checkCode(phone, code)) {
            return WRONG_CODE;
        }
        me.phone = phone;
        me.oldPhoneVerified = false;
        return OK;
    }

    private static String phoneMessage(int result) {
        switch (result) {
            case OK:
                return "手机绑定成功";
            case NOT_LOGGED_IN:
                return RELOGIN;
            case PHONE_ALREADY_BOUND:
                return "请先验证原手机";
            case PHONE_TAKEN:
                return "该手机号已绑定其他账号";
            default:
                return "验证码错误";
        }
    }

    /** Binds {@code email} to the signed-in account if allowed; returns the reply code. */
    private static int setEmail(String email, String code) {
        AccountStore.Account me = AccountStore.current;
        AccountStore.Account owner = AccountStore.byLogin(email);
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        if (me.email != null && !me.oldEmailVerified) {
            return ACCOUNT_EXISTS;
        }
        if (owner != null && owner != me) {
            return PHONE_TAKEN;
        }
        if (!AccountStore.checkCode(email, code)) {
            return WRONG_CODE;
        }
        me.email = email;
        me.oldEmailVerified = false;
        return OK;
    }

    /** Checks the code sent to the bound email of the signed-in account; returns the reply code. */
    private static int checkOldEmail(String code) {
        AccountStore.Account me = AccountStore.current;
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        if (me.email == null) {
            return BAD_INPUT;
        }
        return AccountStore.checkCode(me.email, code) ? OK : WRONG_CODE;
    }

    private static String emailMessage(int result) {
        switch (result) {
            case OK:
                return "操作成功";
            case NOT_LOGGED_IN:
                return RELOGIN;
            case ACCOUNT_EXISTS:
                return "请先验证原邮箱";
            case PHONE_TAKEN:
                return "该邮箱已绑定其他账号";
            case BAD_INPUT:
                return "尚未绑定邮箱";
            default:
                return "验证码错误";
        }
    }
}
