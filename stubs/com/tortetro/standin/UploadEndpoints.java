/*
 * Stand-in for the game's servers, for tests and the example: the game-data uploads of
 * mobilesdk.upload.UploadClient. Each checks the session and the sign SignedParams computes.
 */
package com.tortetro.standin;

import com.tortetro.standin.StandInServer.Request;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class UploadEndpoints {
    public static final String BASE = "/store/platform/sdk/extend/user/";
    public static final int SESSION_INVALID = LoginEndpoints.SESSION_INVALID;
    /** The stand-in's own code for a wrong sign (the client only tells it apart from 0). */
    public static final int BAD_SIGN = 1;

    /** Signed before the job's own fields, in this order. */
    static final String[] COMMON = {"nAppId", "nUserId", "iServerId", "sServerName"};

    private UploadEndpoints() {
    }

    static void register() {
        on("level/v2", "iGameLevel", "sRoleName");
        on("task/v2", "iTaskID", "sTaskName");
        on("cost/v2", "iCost");
        on("rank/v2", "iRank");
        on("friend/v2", "iFriends");
        on("line", "iOnline");
    }

    private static void on(String path, final String... fields) {
        StandInServer.on(BASE + path, r -> upload(r, fields));
    }

    /**
     * POST http://api.gamehub.example/store/platform/sdk/extend/user/... (nAppId, nUserId, iServerId,
     * sServerName, the job's fields, sign, cIdentity): code 0; 1008 for a bad session; 1 when sign is not
     * sign(values of nAppId, nUserId, iServerId, sServerName and the job's fields, key of the session's device).
     */
    static String upload(Request r, String[] fields) throws Exception {
        StandInState.Session s = StandInState.userSession(r.param("cIdentity"), r.intParam("nAppId", -1),
                r.param("nUserId", ""));
        if (s == null) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        StringBuilder values = new StringBuilder();
        for (String name : COMMON) {
            values.append(r.param(name, ""));
        }
        for (String name : fields) {
            values.append(r.param(name, ""));
        }
        if (s.imei == null || !sign(values.toString(), s.imei).equals(r.param("sign"))) {
            return StandInServer.reply(BAD_SIGN, "bad sign").toString();
        }
        return StandInServer.reply(0).toString();
    }

    /** Upper-case hex of AES/ECB(values), the key being the device key cut or padded with '@' to 16. */
    public static String sign(String values, String deviceKey) throws Exception {
        StringBuilder key = new StringBuilder(deviceKey.length() > 16 ? deviceKey.substring(0, 16) : deviceKey);
        while (key.length() < 16) {
            key.append('@');
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(values.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
