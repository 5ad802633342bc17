/*
 * Stand-in for the game's servers, for tests and the example: the platform's login endpoints
 * (SdkServerUtil.login, verifyLogin, getActiveState, getRoleData, getRoleIdentity, logout).
 * Sessions, roles and activation live in StandInState.
 */
package com.tortetro.standin;

import com.snaillogin.SnailSDK;
import com.tortetro.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class LoginEndpoints {
    public static final String LOGIN = "/store/platform/sdk/login";
    public static final String ONLINE = "/store/platform/sdk/online";
    public static final String ACTIVE = "/store/platform/sdk/user/active";
    public static final String ROLE = "/store/platform/sdk/user/role";
    public static final String ROLE_IDENTITY = "/store/platform/sdk/user/role/identity";
    public static final String LOGOUT = "/store/platform/sdk/user/logout";
    /** The activation page: set an app's activeUrl to "https://api.gameplatform.example" + ACTIVE_PAGE. */
    public static final String ACTIVE_PAGE = "/store/platform/sdk/user/active/page";

    /** Codes the client branches on: 1008 = session not valid (the client logs out), 9007 = no roles. */
    public static final int SESSION_INVALID = 1008;
    public static final int NO_ROLE = 9007;
    /** The stand-in's own codes (the client only tells them apart from 0). */
    public static final int UNKNOWN_APP = 1001;
    public static final int ROLE_NOT_FOUND = 9008;

    /** Column names of the sdk/user/role table, as ResultTable and SnailFragmentChooseRole read them. */
    public static final String[] ROLE_HEADER = {"nRoleUserId", "cRoleType", "sProfession", "sArea", "sRoleName", "cStatus"};

    private LoginEndpoints() {
    }

    static void register() {
        StandInServer.on(LOGIN, LoginEndpoints::login);
        StandInServer.on(ONLINE, LoginEndpoints::online);
        StandInServer.on(ACTIVE, LoginEndpoints::active);
        StandInServer.on(ROLE, LoginEndpoints::role);
        StandInServer.on(ROLE_IDENTITY, LoginEndpoints::roleIdentity);
        StandInServer.on(LOGOUT, LoginEndpoints::logout);
        StandInServer.on(ACTIVE_PAGE, LoginEndpoints::activePage);
    }

    /**
     * The one place that asks whether the login SDK (stand-in com.snaillogin) issued this session
     * to this account. A platform identity this server issued to the user is taken as well, since
     * the client stores it as its SSO session too (LoginPrefsStore.setSessionId).
     */
    static boolean loginSdkSessionValid(int appId, String userId, String sessionId) {
        return SnailSDK.isSessionValid(userId, sessionId)
                || StandInState.userSession(sessionId, appId, userId) != null;
    }

    /**
     * POST ...sdk/login (nUserId = the login SDK's aid, nAppId, cSessionId = its session, ...):
     * issues the platform identity. Reply code 0, val = the user has roles,
     * item{nUserId, cIdentity, sNickName, cPhoto}; 1008 when the session is not valid.
     */
    static String login(Request r) {
        int appId = r.intParam("nAppId", -1);
        String userId = r.param("nUserId", "");
        if (StandInState.app(appId) == null) {
            return StandInServer.reply(UNKNOWN_APP, "unknown app").toString();
        }
        if (userId.isEmpty() || !loginSdkSessionValid(appId, userId, r.param("cSessionId"))) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        StandInState.Session session = StandInState.issueSession(appId, userId, null);
        session.imei = r.param("cImei");
        JSONObject item = new JSONObject();
        StandInServer.put(item, "nUserId", userId);
        StandInServer.put(item, "cIdentity", session.id);
        StandInServer.put(item, "sNickName", StandInState.nickname(userId));
        StandInServer.put(item, "cPhoto", "");
        JSONObject reply = StandInServer.reply(0);
        StandInServer.put(reply, "val", !StandInState.roles(userId).isEmpty());
        StandInServer.put(reply, "item", item);
        return reply.toString();
    }

    /** POST ...sdk/online (nUserId, nAppId, cSessionId): code 0 and val = the identity, or 1008. */
    static String online(Request r) {
        StandInState.Session s = userSession(r, "cSessionId");
        if (s == null) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        return StandInServer.put(StandInServer.reply(0), "val", s.id).toString();
    }

    /**
     * GET ...sdk/user/active (nAppId, nUserId, cIdentity, cOs): val true when the app needs no
     * activation or the user is activated, else val false and item.cActiveUrl; 1008 for a bad session.
     */
    static String active(Request r) {
        StandInState.Session s = userSession(r, "cIdentity");
        if (s == null) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        String url = StandInState.app(s.appId).activeUrl;
        boolean done = url == null || StandInState.isActivated(s.appId, s.userId);
        JSONObject reply = StandInServer.put(StandInServer.reply(0), "val", done);
        if (!done) {
            StandInServer.put(reply, "item", StandInServer.put(new JSONObject(), "cActiveUrl", url));
        }
        return reply.toString();
    }

    /**
     * GET ...sdk/user/role (nAppId, cIdentity, nUserId, ...): code 0 and the user's roles as
     * list{header, data}; 9007 when the user has none; 1008 for a bad session.
     */
    static String role(Request r) {
        StandInState.Session s = userSession(r, "cIdentity");
        if (s == null) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        List<StandInState.Role> roles = StandInState.roles(s.userId);
        if (roles.isEmpty()) {
            return StandInServer.reply(NO_ROLE, "no role").toString();
        }
        List<String[]> rows = new ArrayList<>();
        for (StandInState.Role role : roles) {
            rows.add(new String[] {role.roleUserId, String.valueOf(role.type), role.profession, role.area,
                    role.roleName, String.valueOf(role.status)});
        }
        return StandInServer.put(StandInServer.reply(0), "list", StandInServer.table(ROLE_HEADER, rows)).toString();
    }

    /**
     * POST ...sdk/user/role/identity (nAppId, cIdentity, nUserId, nRoleUserId): issues a session
     * for one of the user's roles: item{nUserId = the role's id, cSessionId, sNickname = role name,
     * cPhoto}; 9008 when the user has no such role; 1008 for a bad session.
     */
    static String roleIdentity(Request r) {
        StandInState.Session s = userSession(r, "cIdentity");
        if (s == null) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        String roleUserId = r.param("nRoleUserId", "");
        for (StandInState.Role role : StandInState.roles(s.userId)) {
            if (role.roleUserId.equals(roleUserId)) {
                StandInState.Session roleSession = StandInState.issueSession(s.appId, s.userId, roleUserId);
                JSONObject item = new JSONObject();
                StandInServer.put(item, "nUserId", roleUserId);
                StandInServer.put(item, "cSessionId", roleSession.id);
                StandInServer.put(item, "sNickname", role.roleName);
                StandInServer.put(item, "cPhoto", "");
                return StandInServer.put(StandInServer.reply(0), "item", item).toString();
            }
        }
        return StandInServer.reply(ROLE_NOT_FOUND, "no such role").toString();
    }

    /** POST ...sdk/user/logout (nUserId, nAppId, cIdentity, uuid): ends the session; code 0, or 1008. */
    static String logout(Request r) {
        StandInState.Session s = userSession(r, "cIdentity");
        if (s == null) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        StandInState.endSession(s);
        return StandInServer.reply(0).toString();
    }

    /**
     * GET ...sdk/user/active/page: the page DialogSnailActivation shows, for the user named by the
     * cookies it sets (nUserId, cIdentity, nAppId). Without cCode a form asks for the activation
     * code; any non-empty cCode activates the user, and the page closes the dialog through
     * FreeStoreInterface.finish().
     */
    static String activePage(Request r) {
        r.contentType("text/html;charset=UTF-8");
        Map<String, String> cookies = new HashMap<>();
        for (String c : String.valueOf(r.header("Cookie")).split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0) {
                cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
        }
        int appId;
        try {
            appId = Integer.parseInt(cookies.get("nAppId"));
        } catch (RuntimeException e) {
            appId = -1;
        }
        StandInState.Session s = StandInState.userSession(cookies.get("cIdentity"), appId, String.valueOf(cookies.get("nUserId")));
        if (s == null) {
            return "<html><body><p>登录状态已失效</p></body></html>";
        }
        if (!r.param("cCode", "").isEmpty()) {
            StandInState.activate(s.appId, s.userId);
            return "<html><body><p>激活成功</p><script>FreeStoreInterface.finish();</script></body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"></head><body><form method=\"get\" action=\"" + ACTIVE_PAGE + "\">"
                + "<p>请输入激活码</p><input name=\"cCode\"><button type=\"submit\">激活</button></form></body></html>";
    }

    /** The user's own session named by the request (nAppId, nUserId and the given session param). */
    private static StandInState.Session userSession(Request r, String sessionParam) {
        return StandInState.userSession(r.param(sessionParam), r.intParam("nAppId", -1), r.param("nUserId", ""));
    }
}
