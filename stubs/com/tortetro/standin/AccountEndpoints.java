/*
 * Stand-in for the game's servers, for tests and the example: the user center's balance
 * (AccountManager.queryBalance) and the exit dialog's ads (the "logoutad" config item that
 * SdkConfig.getLogoutAds reads, its pictures, and LogoutDialog's ad click report).
 * The balance is the one PayEndpoints keeps and deducts from; reset() forgets the recorded ad clicks.
 */
package com.tortetro.standin;

import com.tortetro.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountEndpoints {
    public static final String BALANCE = "/store/platform/sdk/user/balance";
    public static final String AD_PIC = "/store/platform/app/ad/pic";
    public static final String AD_STAT = "/store/platform/app/ad/stat";

    /** sdk/config item whose sConf is the exit dialog's ad list. */
    public static final String LOGOUT_AD_ITEM = "logoutad";

    /** Two solid placeholder pictures (orange, blue), 120x60 PNG. */
    private static final String[] PICS = {
        "iVBORw0KGgoAAAANSUhEUgAAAHgAAAA8CAIAAAAiz+n/AAAAZ0lEQVR42u3QMQ0AAAgDsOnGPHNBOJpUQbMTDigQLRrRokUrEC0a0aJFWxAtGtGiRSNaNKJFi0a0aESLFo1o0YgWLRrRohEtWjSiRSNatGhEi0a0aNGIFo1o0aIRLRrRokUjWjSinynuyG2IxDVI2wAAAABJRU5ErkJggg==",
        "iVBORw0KGgoAAAANSUhEUgAAAHgAAAA8CAIAAAAiz+n/AAAAaklEQVR42u3QQQ0AAAgEoEtiRfPaxhbOBxsJSPVwIApEi0a0aNEWRItGtGjRFkSLRrRo0YgWjWjRohEtGtGiRSNaNKJFi0a0aESLFo1o0YgWLRrRohEtWjSiRSNatGhEi0a0aNGIFo3oXxaejFcKFA5joQAAAABJRU5ErkJggg==",
    };

    private static final List<String> AD_CLICKS = new ArrayList<>();

    private AccountEndpoints() {
    }

    static void register() {
        StandInServer.on(BALANCE, AccountEndpoints::balance);
        StandInServer.on(AD_PIC, AccountEndpoints::adPic);
        StandInServer.on(AD_STAT, AccountEndpoints::adStat);
    }

    /** Forgets the recorded ad clicks. */
    public static synchronized void reset() {
        AD_CLICKS.clear();
    }

    /** The cUrl of each app/ad/stat report so far, in order. */
    public static synchronized List<String> adClicks() {
        return new ArrayList<>(AD_CLICKS);
    }

    /**
     * The exit dialog's ad list as the "logoutad" item carries it: a JSON array of
     * {picUrl, url, isLocal} (isLocal 1 = open through the store app, else in the SDK's web page),
     * one per picture, pictures served by app/ad/pic?id=.
     */
    public static String logoutAds() {
        JSONArray ads = new JSONArray();
        for (int i = 0; i < PICS.length; i++) {
            JSONObject ad = StandInServer.put(new JSONObject(), "picUrl", "http://api.app1.example" + AD_PIC + "?id=" + i);
            StandInServer.put(ad, "url", "http://app.example/ad/" + i);
            ads.put(StandInServer.put(ad, "isLocal", "0"));
        }
        return ads.toString();
    }

    /**
     * GET https://...sdk/user/balance (nAppId, nUserId, cIdentity): code 0, val = the user's
     * balance, isVirtual 0; 1008 when the session is not valid.
     */
    static String balance(Request r) {
        String userId = r.param("nUserId", "");
        if (StandInState.userSession(r.param("cIdentity"), r.intParam("nAppId", -1), userId) == null) {
            return StandInServer.reply(LoginEndpoints.SESSION_INVALID, "session not valid").toString();
        }
        JSONObject reply = StandInServer.put(StandInServer.reply(0), "val", PayEndpoints.balance(userId));
        return StandInServer.put(reply, "isVirtual", 0).toString();
    }

    /** GET app/ad/pic?id= : the picture (PNG). */
    static String adPic(Request r) {
        int id = r.intParam("id", -1);
        if (id < 0 || id >= PICS.length) {
            r.status(404);
            return "";
        }
        r.contentType("image/png");
        r.replyBytes(Base64.getDecoder().decode(PICS[id]));
        return null;
    }

    /** POST app/ad/stat (iAppId, nUserId, cImei, cUrl): records the click; code 0. */
    static String adStat(Request r) {
        synchronized (AccountEndpoints.class) {
            AD_CLICKS.add(r.param("cUrl", ""));
        }
        return StandInServer.reply(0).toString();
    }
}
