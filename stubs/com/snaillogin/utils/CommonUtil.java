package com.snaillogin.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/*
 * Stand-in for the maker's login SDK (not available here): the SSO session holder, the device id
 * used for one-key login, and the reader of the phone number in a queryIMSI reply.
 */
public final class CommonUtil {

    private static volatile String sessionId;
    private static String deviceId;

    private CommonUtil() {
    }

    /**
     * The session id last stored through SnailSDK.setSessionID, or null.
     */
    public static String getSessionID() {
        return sessionId;
    }

    /**
     * Called by SnailSDK.setSessionID.
     */
    public static void setSessionID(String id) {
        sessionId = id;
    }

    /**
     * A device id made once per process; one-key login is tied to it.
     */
    public static synchronized String getUUIDBySim() {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    /**
     * Returns the "mobile" field of a queryIMSI reply ("" when absent). Throws a
     * RuntimeException when the reply is not JSON.
     */
    public static String updataThreeString(String queryImsiResult) {
        try {
            return new JSONObject(queryImsiResult).optString("mobile", "");
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a queryIMSI reply", e);
        }
    }
}
