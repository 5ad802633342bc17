/*
 * Stand-in for the game's servers, for tests and the example: the user-center endpoints of the
 * account screens (SdkServerUtil.feedBack, SdkServerUtil.exchange). The feedback received and the
 * exchange codes the platform knows are kept here.
 */
package com.tortetro.standin;

import com.tortetro.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BindEndpoints {
    public static final String FEEDBACK = "/store/platform/center/user/feedback";
    public static final String EXCHANGE = "/store/platform/center/user/exchange";

    /** Codes of the replies (the client tells only 0 apart; the others are the stand-in's own). */
    public static final int SESSION_INVALID = 1008;
    public static final int BAD_INPUT = 9101;
    public static final int NO_SUCH_CODE = 9102;
    public static final int CODE_USED = 9103;

    /** One feedback as received: user, text, contact. */
    public static final class Feedback {
        public final String userId;
        public final String text;
        public final String contact;

        Feedback(String userId, String text, String contact) {
            this.userId = userId;
            this.text = text;
            this.contact = contact;
        }
    }

    private static final List<Feedback> FEEDBACKS = new ArrayList<>();
    /** Exchange codes by code: {password, user who redeemed it or null}. */
    private static final Map<String, String[]> CODES = new HashMap<>();

    private BindEndpoints() {
    }

    static void register() {
        StandInServer.on(FEEDBACK, BindEndpoints::feedback);
        StandInServer.on(EXCHANGE, BindEndpoints::exchange);
    }

    /** The feedback received so far (a copy). */
    public static synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(FEEDBACKS);
    }

    /** Makes an exchange code known (not redeemed yet), with its password. */
    public static synchronized void addExchangeCode(String code, String password) {
        CODES.put(code, new String[] {password, null});
    }

    /** The user who redeemed the code, or null. */
    public static synchronized String redeemedBy(String code) {
        String[] c = CODES.get(code);
        return c == null ? null : c[1];
    }

    /**
     * POST ...center/user/feedback (nAppId, nUserId, cIdentity, sContext, sContact, cExtend,
     * nFeedbackAppId): keeps the feedback; code 0, 1008 for a bad session, 9101 for an empty text.
     */
    static synchronized String feedback(Request r) {
        String userId = r.param("nUserId", "");
        if (!LoginEndpoints.loginSdkSessionValid(r.intParam("nAppId", -1), userId, r.param("cIdentity"))) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        if (r.param("sContext", "").isEmpty()) {
            return StandInServer.reply(BAD_INPUT, "empty feedback").toString();
        }
        FEEDBACKS.add(new Feedback(userId, r.param("sContext"), r.param("sContact", "")));
        return StandInServer.reply(0).toString();
    }

    /**
     * POST ...center/user/exchange (nAppId, nUserId, cIdentity, cCode, cPassword, sParam): redeems
     * a known code once. Code 0; 1008 for a bad session; 9101 when sParam is not the app's
     * "exchange" config item; 9102 for an unknown code or a wrong password; 9103 when the code was
     * redeemed already.
     */
    static synchronized String exchange(Request r) {
        int appId = r.intParam("nAppId", -1);
        String userId = r.param("nUserId", "");
        if (!LoginEndpoints.loginSdkSessionValid(appId, userId, r.param("cIdentity"))) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        StandInState.App app = StandInState.app(appId);
        String[] item = app == null ? null : app.config.get("exchange");
        if (item == null || !item[0].equals(r.param("sParam"))) {
            return StandInServer.reply(BAD_INPUT, "bad exchange parameter").toString();
        }
        String[] code = CODES.get(r.param("cCode", ""));
        if (code == null || !code[0].equals(r.param("cPassword", ""))) {
            return StandInServer.reply(NO_SUCH_CODE, "no such code").toString();
        }
        if (code[1] != null) {
            return StandInServer.reply(CODE_USED, "code already redeemed").toString();
        }
        code[1] = userId;
        return StandInServer.reply(0).toString();
    }
}
