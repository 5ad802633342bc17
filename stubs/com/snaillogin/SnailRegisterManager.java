package com.snaillogin;

import android.content.Context;

import com.snaillogin.utils.CommonUtil;

import static com.snaillogin.AccountStore.ACCOUNT_EXISTS;
import static com.snaillogin.AccountStore.BAD_INPUT;
import static com.snaillogin.AccountStore.OK;
import static com.snaillogin.AccountStore.WRONG_CODE;
import static com.snaillogin.AccountStore.answer;
import static com.snaillogin.AccountStore.json;

/*
 * Stand-in for the maker's login SDK (not available here): account registration (by name, random,
 * by SMS, one-key by phone) into the in-memory store of AccountStore. Passwords come in plain and
 * are kept as the upper-case MD5 the callers later log in with. The game id is not used.
 */
public final class SnailRegisterManager {

    private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";

    private SnailRegisterManager() {
    }

    /** Reply: msgcode (1 = created), message. */
    public static void register(Context context, String account, String password, String gameId,
            SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            if (isEmpty(account) || isEmpty(password)) {
                answer(callback, json("msgcode", BAD_INPUT, "message", "账号或密码不能为空"));
            } else if (AccountStore.byLogin(account) != null) {
                answer(callback, json("msgcode", ACCOUNT_EXISTS, "message", "账号已存在"));
            } else {
                AccountStore.create(account, password, null);
                answer(callback, json("msgcode", OK, "message", "注册成功"));
            }
        }
    }

    /**
     * One-key registration of a phone number: the account is named after the phone, has it bound,
     * has no password and may log in by one-key from this device. Reply: msgcode, aid.
     */
    public static void oneKeyRegister(Context context, String phone, String gameId,
            SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            if (isEmpty(phone)) {
                answer(callback, json("msgcode", BAD_INPUT, "message", "手机号不能为空"));
            } else if (AccountStore.byLogin(phone) != null) {
                answer(callback, json("msgcode", ACCOUNT_EXISTS, "message", "账号已存在"));
            } else {
                AccountStore.Account account = AccountStore.create(phone, null, phone);
                account.deviceId = CommonUtil.getUUIDBySim();
                answer(callback, json("msgcode", OK, "aid", account.aid, "message", "注册成功"));
            }
        }
    }

    /** Sends a registration code to the phone. Reply: the bare number "1" when sent. */
    public static void requestSMSForRegister(Context context, String phone, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            if (isEmpty(phone)) {
                answer(callback, String.valueOf(BAD_INPUT));
            } else if (AccountStore.byLogin(phone) != null) {
                answer(callback, String.valueOf(ACCOUNT_EXISTS));
            } else {
                AccountStore.sendCode(phone);
                answer(callback, String.valueOf(OK));
            }
        }
    }

    /** Registers the phone as account name and bound phone if the code matches. Reply: msgcode, message. */
    public static void registerBySMS(Context context, String phone, String smsCode, String password,
            String gameId, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            if (isEmpty(phone) || isEmpty(password)) {
                answer(callback, json("msgcode", BAD_INPUT, "message", "手机号或密码不能为空"));
            } else if (AccountStore.byLogin(phone) != null) {
                answer(callback, json("msgcode", ACCOUNT_EXISTS, "message", "账号已存在"));
            } else if (!AccountStore.checkCode(phone, smsCode)) {
                answer(callback, json("msgcode", WRONG_CODE, "message", "验证码错误"));
            } else {
                AccountStore.create(phone, password, phone);
                answer(callback, json("msgcode", OK, "message", "注册成功"));
            }
        }
    }

    /**
     * Creates an account with a random name and password. Reply: msgcode (the string "1"),
     * passport, passwd (plain), message.
     */
    public static void registerByRandom(Context context, String gameId, SnailSDK.Callback callback) {
        synchronized (AccountStore.LOCK) {
            String name;
            do {
                name = "tt" + AccountStore.digits(8);
            } while (AccountStore.byLogin(name) != null);
            String password = AccountStore.random(8, PASSWORD_CHARS);
            AccountStore.create(name, password, null);
            answer(callback, json("msgcode", String.valueOf(OK), "passport", name,
                    "passwd", password, "message", "注册成功"));
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
