/*
 * Stand-in for the game's servers, for tests and the example: the in-memory state the stand-in
 * endpoints share (known apps and their config items, sessions issued per user, role lists per
 * user). Tests set it up with the public static methods below; reset() goes back to the start.
 */
package com.tortetro.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInState {

    /** The example app, known from the start. */
    public static final int EXAMPLE_APP_ID = 1;
    public static final String EXAMPLE_APP_KEY = "example-app-key";

    /** A game app the platform knows. */
    public static final class App {
        public final int id;
        public final String key;
        /** Sent by sdk/init as smsTimeout. */
        public int smsTimeout = 60;
        /** When not null, sdk/user/active asks users who are not activated yet to open this page. */
        public String activeUrl;
        /** sdk/config items by cFuncName: {sConf, cStatus}. */
        public final Map<String, String[]> config = new LinkedHashMap<>();

        App(int id, String key) {
            this.id = id;
            this.key = key;
        }
    }

    /** A role (game character) of a user, one row of sdk/user/role. */
    public static final class Role {
        public final String roleUserId;
        public final String roleName;
        public String profession = "";
        public String area = "";
        /** cRoleType: 0 is an empty slot. */
        public int type = 1;
        /** cStatus: 0 ok, 1 frozen, 2 sold. */
        public int status = 0;

        public Role(String roleUserId, String roleName) {
            this.roleUserId = roleUserId;
            this.roleName = roleName;
        }

        public Role(String roleUserId, String roleName, String profession, String area) {
            this(roleUserId, roleName);
            this.profession = profession;
            this.area = area;
        }
    }

    /** A session this server issued: to a user (roleUserId null) or to one of the user's roles. */
    public static final class Session {
        public final String id;
        public final int appId;
        public final String userId;
        public final String roleUserId;
        /** The device key (cImei) the client sent with sdk/login; it keys the sign of its data uploads. */
        public volatile String imei;

        Session(String id, int appId, String userId, String roleUserId) {
            this.id = id;
            this.appId = appId;
            this.userId = userId;
            this.roleUserId = roleUserId;
        }
    }

    private static final Map<Integer, App> APPS = new HashMap<>();
    private static final Map<String, Session> SESSIONS = new HashMap<>();
    private static final Map<String, List<Role>> ROLES = new HashMap<>();
    private static final Map<String, String> NICKNAMES = new HashMap<>();
    private static final List<String> ACTIVATED = new ArrayList<>();
    private static final Map<String, Update> UPDATES = new HashMap<>();

    static {
        reset();
    }

    private StandInState() {
    }

    /** Forgets everything and knows only the example app again. */
    public static synchronized void reset() {
        APPS.clear();
        SESSIONS.clear();
        ROLES.clear();
        NICKNAMES.clear();
        ACTIVATED.clear();
        UPDATES.clear();
        registerApp(EXAMPLE_APP_ID, EXAMPLE_APP_KEY);
    }

    // ---- apps ----

    /** Makes an app known (or replaces its key); returns it so a test can set its fields. */
    public static synchronized App registerApp(int appId, String appKey) {
        App app = new App(appId, appKey);
        APPS.put(appId, app);
        return app;
    }

    /** The known app, or null. */
    public static synchronized App app(int appId) {
        return APPS.get(appId);
    }

    /** Sets one sdk/config item of an app (status 1 usually means on). */
    public static synchronized void setConfigItem(int appId, String funcName, String conf, int status) {
        known(appId).config.put(funcName, new String[] {conf, String.valueOf(status)});
    }

    public static synchronized void removeConfigItem(int appId, String funcName) {
        known(appId).config.remove(funcName);
    }

    private static App known(int appId) {
        App app = APPS.get(appId);
        if (app == null) {
            throw new IllegalArgumentException("no app " + appId + "; registerApp it first");
        }
        return app;
    }

    // ---- users and roles ----

    /** Sets the nickname sdk/login reports for a user (default "user" + userId). */
    public static synchronized void setNickname(String userId, String nickname) {
        NICKNAMES.put(userId, nickname);
    }

    public static synchronized String nickname(String userId) {
        String n = NICKNAMES.get(userId);
        return n != null ? n : "user" + userId;
    }

    /** Sets the roles of a user: none, one or several. */
    public static synchronized void setRoles(String userId, Role... roles) {
        ROLES.put(userId, new ArrayList<>(Arrays.asList(roles)));
    }

    /** The roles of a user (a copy; empty when none). */
    public static synchronized List<Role> roles(String userId) {
        List<Role> r = ROLES.get(userId);
        return r == null ? new ArrayList<Role>() : new ArrayList<>(r);
    }

    /** Marks the user as activated for the app (sdk/user/active then answers val=true). */
    public static synchronized void activate(int appId, String userId) {
        ACTIVATED.add(appId + ":" + userId);
    }

    public static synchronized boolean isActivated(int appId, String userId) {
        return ACTIVATED.contains(appId + ":" + userId);
    }

    // ---- sessions ----

    /**
     * Issues a new session of the app to the user, or to one of the user's roles when roleUserId
     * is not null. A user's new session (not a role's) ends that user's earlier ones in the app.
     */
    public static synchronized Session issueSession(int appId, String userId, String roleUserId) {
        if (roleUserId == null) {
            SESSIONS.values().removeIf(s -> s.appId == appId && s.userId.equals(userId));
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Session s = new Session(id, appId, userId, roleUserId);
        SESSIONS.put(id, s);
        return s;
    }

    /** The session with this id, or null. */
    public static synchronized Session session(String sessionId) {
        return sessionId == null ? null : SESSIONS.get(sessionId);
    }

    /** The user's own session (not a role's) with this id in this app, or null. */
    public static synchronized Session userSession(String sessionId, int appId, String userId) {
        Session s = session(sessionId);
        if (s == null || s.roleUserId != null || s.appId != appId || !s.userId.equals(userId)) {
            return null;
        }
        return s;
    }

    /** Ends the session and the role sessions issued under it (the user's, in that app). */
    public static synchronized void endSession(Session s) {
        SESSIONS.values().removeIf(x -> x.appId == s.appId && x.userId.equals(s.userId));
    }

    // ---- app updates ----

    /** A newer version of a package, offered by app/patch/list, with its APK file. */
    public static final class Update {
        public final String packageName;
        public final int versionCode;
        public final String versionName;
        public final String appName;
        public final byte[] apk;

        Update(String packageName, int versionCode, String versionName, String appName, byte[] apk) {
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.appName = appName;
            this.apk = apk;
        }
    }

    /** Publishes a version of the package (replacing an earlier one); clients below versionCode are offered it. */
    public static synchronized void publishUpdate(String packageName, int versionCode, String versionName,
            String appName, byte[] apk) {
        UPDATES.put(packageName, new Update(packageName, versionCode, versionName, appName, apk));
    }

    /** The published version of the package, or null. */
    public static synchronized Update update(String packageName) {
        return UPDATES.get(packageName);
    }
}
