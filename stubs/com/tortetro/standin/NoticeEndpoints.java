/*
 * Stand-in for the game's servers, for tests and the example: the announcement (notice) endpoints
 * (GameSdkServerUtil.getNoticeList, getAnnouncementNum, getAnnouncementDetail, NoticeAwardRequest).
 * The notices of each app, and what each user has read and claimed, are kept here.
 */
package com.tortetro.standin;

import com.tortetro.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NoticeEndpoints {
    public static final String LIST = "/store/platform/announcement/user/list/v1";
    public static final String NUM = "/store/platform/announcement/user/num/v1";
    public static final String DETAIL = "/store/platform/announcement/user/detail";
    public static final String AWARD = "/store/platform/announcement/user/award";

    public static final int SESSION_INVALID = 1008;
    /** The stand-in's own codes (the client only tells them apart from 0). */
    public static final int NO_SUCH_NOTICE = 9201;
    public static final int NO_AWARD = 9202;
    public static final int ALREADY_AWARDED = 9203;

    /** The columns of the notice table that NoticeManager.parseNotices reads. */
    public static final String[] LIST_HEADER = {"read", "nAnnouncementId", "sTitle", "sContent", "sSignature",
            "dSignTime", "dEffectTime", "award", "cArticleType", "cCdkey"};

    /** One notice of an app. */
    public static final class Notice {
        public final int appId;
        public final String id;
        public final String title;
        public final String content;
        /** cArticleType: "" plain, "1" a reward to claim, "2" a code to claim and copy. */
        public final String articleType;
        public String signature = "";
        public String signTime = "2026-12-01";
        public String effectTime = "2026-12-01 至 2027-01-31";

        Notice(int appId, String id, String title, String content, String articleType) {
            this.appId = appId;
            this.id = id;
            this.title = title;
            this.content = content;
            this.articleType = articleType;
        }
    }

    private static final List<Notice> NOTICES = new ArrayList<>();
    /** "userId:noticeId" of the notices a user has opened. */
    private static final Set<String> READ = new HashSet<>();
    /** "userId:noticeId" -> the code given when the user claimed the notice's award. */
    private static final Map<String, String> AWARDED = new HashMap<>();
    private static int nextId = 1;

    private NoticeEndpoints() {
    }

    static void register() {
        StandInServer.on(LIST, NoticeEndpoints::list);
        StandInServer.on(NUM, NoticeEndpoints::num);
        StandInServer.on(DETAIL, NoticeEndpoints::detail);
        StandInServer.on(AWARD, NoticeEndpoints::award);
    }

    /** Forgets all notices and what users did with them. */
    public static synchronized void reset() {
        NOTICES.clear();
        READ.clear();
        AWARDED.clear();
    }

    /** Publishes a notice in the app (content is HTML); returns it so a test can set its fields. */
    public static synchronized Notice addNotice(int appId, String title, String content, String articleType) {
        Notice n = new Notice(appId, String.valueOf(nextId++), title, content, articleType);
        NOTICES.add(n);
        return n;
    }

    /** Whether the user has opened the notice (announcement/user/detail). */
    public static synchronized boolean isRead(String userId, String noticeId) {
        return READ.contains(userId + ":" + noticeId);
    }

    /**
     * GET ...announcement/user/list/v1 (nUserId, cIdentity, nAppId, iAppId): the app's notices as
     * list{header, data} with the user's read and award flags; 1008 for a bad session.
     */
    static synchronized String list(Request r) {
        String userId = r.param("nUserId", "");
        if (!sessionValid(r)) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        List<String[]> rows = new ArrayList<>();
        for (Notice n : NOTICES) {
            if (n.appId == r.intParam("iAppId", -1)) {
                String key = userId + ":" + n.id;
                String cdkey = AWARDED.get(key);
                rows.add(new String[] {String.valueOf(READ.contains(key)), n.id, n.title, n.content, n.signature,
                        n.signTime, n.effectTime, String.valueOf(cdkey != null), n.articleType,
                        cdkey == null ? "" : cdkey});
            }
        }
        return StandInServer.put(StandInServer.reply(0), "list", StandInServer.table(LIST_HEADER, rows)).toString();
    }

    /** GET ...announcement/user/num/v1 (nUserId, cIdentity, nAppId, iAppId): val = the unread notices. */
    static synchronized String num(Request r) {
        if (!sessionValid(r)) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        int unread = 0;
        for (Notice n : NOTICES) {
            if (n.appId == r.intParam("iAppId", -1) && !READ.contains(r.param("nUserId", "") + ":" + n.id)) {
                unread++;
            }
        }
        return StandInServer.put(StandInServer.reply(0), "val", unread).toString();
    }

    /** GET ...announcement/user/detail (nUserId, cIdentity, nAppId, nAnnouncementId): marks it read. */
    static synchronized String detail(Request r) {
        if (!sessionValid(r)) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        Notice n = notice(r.param("nAnnouncementId"));
        if (n == null) {
            return StandInServer.reply(NO_SUCH_NOTICE, "no such notice").toString();
        }
        READ.add(r.param("nUserId", "") + ":" + n.id);
        return StandInServer.reply(0).toString();
    }

    /**
     * POST https://api.notice-service.example/...announcement/user/award (nUserId, cIdentity, nAppId,
     * iAnnouncementId): claims the notice's award once per user; code 0 and val = the code for
     * type "2" ("" for type "1"), or 1008 / 9201 / 9202 / 9203.
     */
    static synchronized String award(Request r) {
        if (!sessionValid(r)) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        Notice n = notice(r.param("iAnnouncementId"));
        if (n == null) {
            return StandInServer.reply(NO_SUCH_NOTICE, "no such notice").toString();
        }
        if (n.articleType.isEmpty()) {
            return StandInServer.reply(NO_AWARD, "the notice has no award").toString();
        }
        String key = r.param("nUserId", "") + ":" + n.id;
        if (AWARDED.containsKey(key)) {
            return StandInServer.reply(ALREADY_AWARDED, "already claimed").toString();
        }
        String cdkey = "2".equals(n.articleType) ? "NOTICE" + n.id + "-" + r.param("nUserId", "") : "";
        AWARDED.put(key, cdkey);
        return StandInServer.put(StandInServer.reply(0), "val", cdkey).toString();
    }

    private static boolean sessionValid(Request r) {
        return LoginEndpoints.loginSdkSessionValid(r.intParam("nAppId", -1), r.param("nUserId", ""),
                r.param("cIdentity"));
    }

    private static Notice notice(String id) {
        for (Notice n : NOTICES) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }
}
