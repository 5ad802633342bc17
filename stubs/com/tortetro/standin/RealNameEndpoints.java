/*
 * Stand-in for the game's servers, for tests and the example: the certification query of the
 * real-name check (RealNameQuery.queryCertification). What it knows of a user is the real-name
 * data the login SDK stand-in (com.snaillogin) holds for the account.
 */
package com.tortetro.standin;

import com.snaillogin.SnailSDK;
import com.tortetro.standin.StandInServer.Request;

import org.json.JSONObject;

public final class RealNameEndpoints {
    public static final String IS_CERTIFICATION = "/fbi/account/isCertification.do";

    /** state values the client branches on: 1 not certified (the form opens), 3 certified. */
    public static final int STATE_NONE = 1;
    public static final int STATE_CERTIFIED = 3;
    /** msgcode 1 = state holds the answer; the stand-in's own code for an unknown account. */
    public static final int OK = 1;
    public static final int NO_ACCOUNT = 13101;

    private RealNameEndpoints() {
    }

    static void register() {
        StandInServer.on(IS_CERTIFICATION, RealNameEndpoints::isCertification);
    }

    /**
     * POST https://idcard.api.example/fbi/account/isCertification.do with a JSON body {aid,
     * serverId, gameId, type}: msgcode 1 and state "3" when the account gave its real-name data
     * (the stand-in certifies at once), "1" when not; msgcode 13101 for an unknown account.
     */
    static String isCertification(Request r) throws Exception {
        String aid = r.body.isEmpty() ? "" : new JSONObject(r.body).optString("aid", "");
        Boolean given = SnailSDK.hasRealName(aid);
        JSONObject reply = new JSONObject();
        if (given == null) {
            StandInServer.put(reply, "msgcode", NO_ACCOUNT);
            StandInServer.put(reply, "message", "账号信息不存在");
        } else {
            StandInServer.put(reply, "msgcode", OK);
            StandInServer.put(reply, "message", "查询成功");
            StandInServer.put(reply, "state", String.valueOf(given ? STATE_CERTIFIED : STATE_NONE));
        }
        return reply.toString();
    }
}
