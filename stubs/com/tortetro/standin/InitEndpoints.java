/*
 * Stand-in for the game's servers, for tests and the example: the endpoints the SDK's init calls
 * (SdkServerUtil.verifyAppInfo, SdkInitializer.sendInitRequest, GameSdkServerUtil.queryConfig).
 * Apps and config items live in StandInState.
 */
package com.tortetro.standin;

import com.tortetro.standin.StandInServer.Request;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class InitEndpoints {
    public static final String APPKEY_EXIST = "/store/platform/sdk/appkey/exist";
    public static final String INIT = "/api/1.0/sdk/init";
    public static final String CONFIG = "/store/platform/sdk/config";

    /** Column names of the sdk/config table. */
    public static final String[] CONFIG_HEADER = {"cFuncName", "sConf", "cStatus"};

    private InitEndpoints() {
    }

    static void register() {
        StandInServer.on(APPKEY_EXIST, InitEndpoints::appkeyExist);
        StandInServer.on(INIT, InitEndpoints::init);
        StandInServer.on(CONFIG, InitEndpoints::config);
    }

    /** GET ...sdk/appkey/exist?nAppId=&cAppkey= : val 1 when the app is known with that key, else 0. */
    static String appkeyExist(Request r) {
        StandInState.App app = StandInState.app(r.intParam("nAppId", -1));
        boolean ok = app != null && app.key.equals(r.param("cAppkey"));
        JSONObject reply = StandInServer.reply(0);
        StandInServer.put(reply, "val", ok ? 1 : 0);
        if (!ok) {
            StandInServer.put(reply, "msg", "unknown app id or wrong app key");
        }
        return reply.toString();
    }

    /**
     * GET https://dls.app.example/api/1.0/sdk/init with headers X-WN-Id (app id) and X-WN-Sign
     * ("md5(millis + appKey) in lower-case hex,millis"): smsTimeout of the app when the sign holds.
     */
    static String init(Request r) throws Exception {
        StandInState.App app = null;
        try {
            app = StandInState.app(Integer.parseInt(String.valueOf(r.header("X-WN-Id")).trim()));
        } catch (NumberFormatException e) {
            // no such app
        }
        String sign = r.header("X-WN-Sign");
        int comma = sign == null ? -1 : sign.indexOf(',');
        if (app == null || comma < 0
                || !sign.substring(0, comma).equals(md5(sign.substring(comma + 1) + app.key))) {
            return StandInServer.reply(1, "unknown app or bad sign").toString();
        }
        return StandInServer.put(StandInServer.reply(0), "smsTimeout", app.smsTimeout).toString();
    }

    /**
     * GET ...sdk/config?iAppId=&iPlatformId= : the app's config items as the table
     * list{header: cFuncName, sConf, cStatus; data}, val true when there is at least one.
     */
    static String config(Request r) {
        StandInState.App app = StandInState.app(r.intParam("iAppId", -1));
        if (app == null) {
            return StandInServer.put(StandInServer.reply(1, "unknown app"), "val", false).toString();
        }
        List<String[]> rows = new ArrayList<>();
        synchronized (StandInState.class) {
            for (Map.Entry<String, String[]> e : app.config.entrySet()) {
                rows.add(new String[] {e.getKey(), e.getValue()[0], e.getValue()[1]});
            }
        }
        JSONObject reply = StandInServer.reply(0);
        StandInServer.put(reply, "val", !rows.isEmpty());
        StandInServer.put(reply, "list", StandInServer.table(CONFIG_HEADER, rows));
        return reply.toString();
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
