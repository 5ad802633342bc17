package com.snaillogin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.snaillogin.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/*
 * Stand-in for the maker's login SDK (not available here): the in-memory accounts, sessions and
 * SMS/email codes behind SnailLoginManager, SnailRegisterManager and SnailSDK, and the delivery
 * of replies on the main thread. Codes are "sent" by writing them to the log (tag below).
 */
final class AccountStore {

    /** Guards every field below; the stand-in game server reads sessions from its own thread. */
    static final Object LOCK = new Object();

    static final String TAG = "SnailLoginStandIn";

    // msgcode / code values the callers branch on.
    static final int OK = 1;
    static final int IMSI_UNKNOWN = 10016;
    static final int NO_ACCOUNT = 13101;
    static final int WRONG_PASSWORD = 13104;
    static final int WRONG_OLD_PASSWORD = 13107;
    static final int ONE_KEY_EXPIRED = 13108;
    static final int EPS_MISSING = 13113;
    static final int EPS_DONE = 13114;
    static final int NOT_LOGGED_IN = 13126;
    static final int PHONE_ALREADY_BOUND = 54067;
    static final int WRONG_CODE = 54069;
    static final int PHONE_TAKEN = 54070;
    // errorcode values of the real-name / anti-addiction failure message.
    static final int BAD_NAME = -10004;
    static final int BAD_ID_NUMBER = -10005;
    // The stand-in's own codes; the callers only tell them apart from 1.
    static final int ACCOUNT_EXISTS = 13102;
    static final int BAD_INPUT = 13103;

    /** Number the one-key (uplink) SMS goes to. */
    static final String UPLINK_NUMBER = "1069000000";

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Accounts by aid. */
    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    /** Last code sent to each phone number or (lower-case) email address. */
    private static final Map<String, String> CODES = new HashMap<>();
    private static int nextAid = 100001;

    /** The account of the last successful login, until logout. */
    static Account current;
    static String loginUuid = "";
    /** The phone whose one-key SMS was "received" (set by oneKeyLoginSend). */
    static String uplinkPhone;

    static final class Account {
        final String aid;
        final String name;
        /** Upper-case MD5 hex of the password, the form the callers log in with; null if none. */
        String pwdHash;
        String phone;
        String email;
        /** Device allowed to use one-key login. */
        String deviceId;
        /** Login UUID issued at the latest login; one-key login accepts it too. */
        String loginUuid;
        String session;
        String realName;
        String idNumber;
        String realNamePhone;
        boolean oldPhoneVerified;
        boolean oldEmailVerified;

        Account(String aid, String name) {
            this.aid = aid;
            this.name = name;
        }
    }

    private AccountStore() {
    }

    static Account create(String name, String plainPwd, String phone) {
        Account account = new Account(String.valueOf(nextAid++), name);
        account.pwdHash = plainPwd == null ? null : md5(plainPwd);
        account.phone = phone;
        ACCOUNTS.put(account.aid, account);
        return account;
    }

    static Account byAid(String aid) {
        return aid == null ? null : ACCOUNTS.get(aid);
    }

    /** Finds an account by its name (any case), its bound phone or its bound email. */
    static Account byLogin(String login) {
        if (login == null || login.isEmpty()) {
            return null;
        }
        for (Account account : ACCOUNTS.values()) {
            if (login.equalsIgnoreCase(account.name) || login.equals(account.phone)
                    || login.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    /** Issues a new session for the account, makes it the signed-in one and builds the reply. */
    static String signIn(Account account) {
        account.session = UUID.randomUUID().toString().replace("-", "");
        current = account;
        loginUuid = UUID.randomUUID().toString();
        account.loginUuid = loginUuid;
        return json("msgcode", OK, "sessionId", account.session, "aid", account.aid,
                "account", account.name, "alias", account.phone == null ? "" : account.phone);
    }

    /** "Sends" a new 6-digit code to a phone or email address by logging it. */
    static void sendCode(String target) {
        String code = digits(6);
        CODES.put(target.toLowerCase(), code);
        Log.i(TAG, "code for " + target + ": " + code);
    }

    /** True when the code is the last one sent to the target; a matched code is used up. */
    static boolean checkCode(String target, String code) {
        if (target == null || code == null) {
            return false;
        }
        String key = target.toLowerCase();
        if (!code.equals(CODES.get(key))) {
            return false;
        }
        CODES.remove(key);
        return true;
    }

    /** The phone number this device "has": fixed per device id. */
    static String devicePhone() {
        long n = CommonUtil.getUUIDBySim().hashCode() & 0x7fffffffL;
        return "139" + String.format("%08d", n % 100000000L);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String digits(int count) {
        return random(count, "0123456789");
    }

    /** {@code count} characters drawn at random from {@code alphabet}. */
    static String random(int count, String alphabet) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    /** Builds a JSON object text from key, value pairs. */
    static String json(Object... keysAndValues) {
        return object(keysAndValues).toString();
    }

    /** Builds a JSON object from key, value pairs. */
    static JSONObject object(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /** Answers with success and the reply body, on the main thread. */
    static void answer(SnailSDK.Callback callback, String result) {
        post(callback, true, result, "");
    }

    /** Answers with failure and a message, on the main thread. */
    static void fail(SnailSDK.Callback callback, String message) {
        post(callback, false, "", message);
    }

    private static void post(final SnailSDK.Callback callback, final boolean success,
            final String result, final String message) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(success, result, new String[0], message);
            }
        });
    }
}
