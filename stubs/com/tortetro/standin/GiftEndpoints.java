/*
 * Stand-in for the game's servers, for tests and the example: the gift-pack endpoints
 * (GiftPackManager: the sdkPackList_<id>.json files, article/user/spree, article/user/app/spree/list,
 * and the images they name) and the red packet after a purchase (GameSdkServerUtil.createRedPacket:
 * activity/user/redpacket/code, and its share images). Packs and the codes users claimed are kept here.
 */
package com.tortetro.standin;

import com.tortetro.standin.StandInServer.Request;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GiftEndpoints {
    public static final String PACK_LIST_FORMAT = "/cms/freestore/platform/activity/sdkPackage/sdkPackList_%d.json";
    public static final String SPREE = "/store/platform/article/user/spree";
    public static final String SPREE_LIST = "/store/platform/article/user/app/spree/list";
    public static final String RED_PACKET = "/store/platform/activity/user/redpacket/code";

    /** Images this server draws (solid placeholders), by URL. */
    public static final String GIFT_ICON_URL = "http://api.store.example/images/gift_icon.png";
    public static final String GIFT_AD_URL = "http://api.store.example/images/gift_ad.png";
    public static final String SHARE_PIC_URL = "http://api.app1.example/images/redpacket_bg.png";
    public static final String SHARE_LOGO_URL = "http://api.app1.example/images/redpacket_logo.png";
    /** The page a shared red packet links to (not served). */
    public static final String SHARE_PAGE_URL = "http://api.app1.example/share/redpacket.html";

    /** Codes the client branches on: 6018 = the user has claimed this gift already. */
    public static final int ALREADY_CLAIMED = 6018;
    public static final int SESSION_INVALID = 1008;
    /** The stand-in's own codes (the client only tells them apart from 0). */
    public static final int NO_SUCH_GIFT = 9301;
    public static final int NO_SUCH_ORDER = 9302;
    public static final int NO_SUCH_ACTIVITY = 9303;

    public static final String[] SPREE_HEADER = {"iArticleId", "cCdkey"};

    /** One gift of a pack (an "article"). */
    public static final class Gift {
        public final int articleId;
        public final String name;
        public String logo = GIFT_ICON_URL;

        Gift(int articleId, String name) {
            this.articleId = articleId;
            this.name = name;
        }
    }

    /** One pack list file, sdkPackList_<id>.json. */
    public static final class Pack {
        public final int id;
        public final String appName;
        /** cPopupType: 0 = never pops up by itself. */
        public int popupType = 1;
        /** iPopupInterval: how many times it pops up (0 = every time). */
        public int popupInterval = 0;
        public String updated = "2026-12-01 00:00:00";
        public final List<Gift> gifts = new ArrayList<>();
        /** Ad images: {img, url, isLocal}. */
        public final List<String[]> images = new ArrayList<>();

        Pack(int id, String appName) {
            this.id = id;
            this.appName = appName;
        }

        /** Adds a gift to the pack; returns it. */
        public Gift addGift(int articleId, String name) {
            Gift g = new Gift(articleId, name);
            gifts.add(g);
            return g;
        }
    }

    private static final Map<Integer, Pack> PACKS = new LinkedHashMap<>();
    /** "userId:articleId" -> the code the user claimed. */
    private static final Map<String, String> CLAIMED = new LinkedHashMap<>();

    private GiftEndpoints() {
    }

    static void register() {
        StandInServer.on(SPREE, GiftEndpoints::spree);
        StandInServer.on(SPREE_LIST, GiftEndpoints::spreeList);
        StandInServer.on(RED_PACKET, GiftEndpoints::redPacket);
        image(GIFT_ICON_URL, 60, 60, 0xFF8C10);
        image(GIFT_AD_URL, 360, 154, 0x3F7FBF);
        image(SHARE_PIC_URL, 600, 400, 0xFFE0B2);
        image(SHARE_LOGO_URL, 64, 64, 0xFFD700);
    }

    /** Forgets all packs and claimed codes. */
    public static synchronized void reset() {
        PACKS.clear();
        CLAIMED.clear();
    }

    /** Publishes the pack file sdkPackList_<id>.json; returns it so a test can fill it. */
    public static synchronized Pack addPack(int id, String appName) {
        Pack p = new Pack(id, appName);
        PACKS.put(id, p);
        StandInServer.on(String.format(PACK_LIST_FORMAT, id), GiftEndpoints::packList);
        return p;
    }

    /** The code the user claimed for the gift, or null. */
    public static synchronized String claimed(String userId, int articleId) {
        return CLAIMED.get(userId + ":" + articleId);
    }

    /**
     * GET http://api.store.example/cms/.../sdkPackList_<id>.json: {code, item{iPopupInterval,
     * cPopupType, cInsertCommon, cStatus, sAppName, dUpdate, sImagesLinks, sPackages}}; the last two
     * are JSON arrays written as strings.
     */
    static synchronized String packList(Request r) {
        Pack p = null;
        for (Pack each : PACKS.values()) {
            if (r.path.equals(String.format(PACK_LIST_FORMAT, each.id))) {
                p = each;
            }
        }
        if (p == null) {
            r.status(404);
            return "";
        }
        JSONArray images = new JSONArray();
        for (String[] i : p.images) {
            JSONObject o = new JSONObject();
            StandInServer.put(o, "img", i[0]);
            StandInServer.put(o, "url", i[1]);
            StandInServer.put(o, "isLocal", Integer.parseInt(i[2]));
            images.put(o);
        }
        JSONArray packages = new JSONArray();
        for (Gift g : p.gifts) {
            JSONObject o = new JSONObject();
            StandInServer.put(o, "iArticleId", g.articleId);
            StandInServer.put(o, "cLogo", g.logo);
            StandInServer.put(o, "sArticleName", g.name);
            packages.put(o);
        }
        JSONObject item = new JSONObject();
        StandInServer.put(item, "iPopupInterval", p.popupInterval);
        StandInServer.put(item, "cPopupType", p.popupType);
        StandInServer.put(item, "cInsertCommon", 0);
        StandInServer.put(item, "cStatus", 1);
        StandInServer.put(item, "sAppName", p.appName);
        StandInServer.put(item, "dUpdate", p.updated);
        StandInServer.put(item, "sImagesLinks", images.toString());
        StandInServer.put(item, "sPackages", packages.toString());
        return StandInServer.put(StandInServer.reply(0), "item", item).toString();
    }

    /**
     * POST ...article/user/spree (nUserId, nAppId, cIdentity, iSId = the gift, source, imei): claims
     * the gift once per user; code 0 and item = the code, 6018 when claimed already, 9301 for an
     * unknown gift, 1008 for a bad session.
     */
    static synchronized String spree(Request r) {
        String userId = r.param("nUserId", "");
        if (!sessionValid(r, userId)) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        int articleId = r.intParam("iSId", -1);
        if (gift(articleId) == null) {
            return StandInServer.reply(NO_SUCH_GIFT, "no such gift").toString();
        }
        String key = userId + ":" + articleId;
        if (CLAIMED.containsKey(key)) {
            return StandInServer.reply(ALREADY_CLAIMED, "claimed already").toString();
        }
        String code = "GIFT" + articleId + "-" + userId;
        CLAIMED.put(key, code);
        return StandInServer.put(StandInServer.reply(0), "item", code).toString();
    }

    /**
     * GET ...article/user/app/spree/list (nUserId, nAppId, iAppId, cIdentity): the gifts the user
     * claimed as list{header: iArticleId, cCdkey; data}; 1008 for a bad session.
     */
    static synchronized String spreeList(Request r) {
        String userId = r.param("nUserId", "");
        if (!sessionValid(r, userId)) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        List<String[]> rows = new ArrayList<>();
        for (Map.Entry<String, String> e : CLAIMED.entrySet()) {
            if (e.getKey().startsWith(userId + ":")) {
                rows.add(new String[] {e.getKey().substring(userId.length() + 1), e.getValue()});
            }
        }
        return StandInServer.put(StandInServer.reply(0), "list", StandInServer.table(SPREE_HEADER, rows)).toString();
    }

    /**
     * POST ...activity/user/redpacket/code (nUserId, cIdentity, nAppId, iActivityId, nOrderId): a red
     * packet for an order the user paid, when iActivityId is the app's share activity (config item
     * "redpacket"): code 0, item{sharePic, shareTitle, shareUrl, totalNum, totalAmount, content,
     * activityId, orderId, userId, sharelogo}; 9302 for an order not paid by the user, 9303 for
     * another activity, 1008 for a bad session.
     */
    static synchronized String redPacket(Request r) {
        String userId = r.param("nUserId", "");
        if (!sessionValid(r, userId)) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        String activityId = r.param("iActivityId", "");
        StandInState.App app = StandInState.app(r.intParam("nAppId", -1));
        String[] item;
        synchronized (StandInState.class) {
            item = app == null ? null : app.config.get("redpacket");
        }
        if (item == null || !activityId.equals(item[0])) {
            return StandInServer.reply(NO_SUCH_ACTIVITY, "no such activity").toString();
        }
        String orderId = r.param("nOrderId", "");
        boolean paid = false;
        for (PayEndpoints.Order o : PayEndpoints.orders()) {
            paid |= o.userId.equals(userId) && o.orderNum.equals(orderId);
        }
        if (!paid) {
            return StandInServer.reply(NO_SUCH_ORDER, "no such order").toString();
        }
        JSONObject packet = new JSONObject();
        StandInServer.put(packet, "sharePic", SHARE_PIC_URL);
        StandInServer.put(packet, "shareTitle", "抢红包啦");
        StandInServer.put(packet, "shareUrl", SHARE_PAGE_URL);
        StandInServer.put(packet, "totalNum", 10);
        StandInServer.put(packet, "totalAmount", 20);
        StandInServer.put(packet, "content", "我在游戏里发红包了，快来抢！");
        StandInServer.put(packet, "activityId", activityId);
        StandInServer.put(packet, "orderId", orderId);
        StandInServer.put(packet, "userId", userId);
        StandInServer.put(packet, "sharelogo", SHARE_LOGO_URL);
        return StandInServer.put(StandInServer.reply(0), "item", packet).toString();
    }

    // ---- inside ----

    private static boolean sessionValid(Request r, String userId) {
        return !userId.isEmpty()
                && LoginEndpoints.loginSdkSessionValid(r.intParam("nAppId", -1), userId, r.param("cIdentity"));
    }

    private static Gift gift(int articleId) {
        for (Pack p : PACKS.values()) {
            for (Gift g : p.gifts) {
                if (g.articleId == articleId) {
                    return g;
                }
            }
        }
        return null;
    }

    /** Serves a solid w x h PNG image of the colour at the URL's path. */
    private static void image(String url, final int w, final int h, final int rgb) {
        StandInServer.on(url.substring(url.indexOf('/', "http://".length())), r -> {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            r.contentType("image/png");
            r.replyBytes(out.toByteArray());
            return null;
        });
    }
}
