package com.snaillogin;

import com.snaillogin.utils.CommonUtil;

/*
 * Stand-in for the maker's login SDK (not available here): the callback type every login call
 * answers through, the login UUID and SSO session of the signed-in user, and the session check
 * that the stand-in game server uses.
 */
public final class SnailSDK {

    /**
     * Answer of every stand-in call, delivered on the main thread. On success {@code result} is
     * the reply body (JSON, or a bare number for requestSMSForRegister); on failure
     * {@code message} says why. {@code params} is always an empty array.
     */
    public interface Callback {
        void onCallback(boolean isSuccess, String result, String[] params, String message);
    }

    private SnailSDK() {
    }

    /**
     * The UUID issued with the last successful login, or "" when nobody is signed in.
     */
    public static String getLoginUUID() {
        synchronized (AccountStore.LOCK) {
            return AccountStore.loginUuid;
        }
    }

    /**
     * Stores the SSO session id that {@link CommonUtil#getSessionID()} gives back.
     */
    public static void setSessionID(String sessionId) {
        CommonUtil.setSessionID(sessionId);
    }

    /**
     * For the stand-in game server: true when {@code sessionId} is the session this login SDK
     * issued at the latest login of the account {@code accountId} (the "aid" of the login reply)
     * and the account has not logged out since.
     */
    public static boolean isSessionValid(String accountId, String sessionId) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account account = AccountStore.byAid(accountId);
            return account != null && account.session != null && account.session.equals(sessionId);
        }
    }

    /**
     * For the stand-in certification server: whether the account {@code accountId} (an aid) has
     * given its real-name data (updateCertification or updateEPS); null when there is no such
     * account.
     */
    public static Boolean hasRealName(String accountId) {
        synchronized (AccountStore.LOCK) {
            AccountStore.Account account = AccountStore.byAid(accountId);
            return account == null ? null : account.realName != null;
        }
    }
}
