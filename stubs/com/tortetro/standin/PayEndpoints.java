/*
 * Stand-in for the game's servers, for tests and the example: the pay endpoints
 * (GameSdkServerUtil.getTicketList, buyProduct, requestSmsCode; CoolPlayServerUtil.checkOrder;
 * the one-card CaptchaLoader and CardPaySubmitter on card.api.example). Keeps one balance per user,
 * the user's vouchers and bound phone, the SMS codes sent, the orders paid and the one-cards it knows.
 * Nothing here takes money: the balance is a number that tests set.
 */
package com.tortetro.standin;

import com.tortetro.standin.StandInServer.Request;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayEndpoints {
    public static final String VOUCHER_LIST = "/store/platform/sdk/user/voucher/list/v3";
    public static final String DEDUCT = "/store/platform/sdk/user/deduct/v3";
    public static final String SMS = "/store/platform/center/phone/sms";
    public static final String COPY_ORDER = "/store/platform/sdk/user/order/copy";
    public static final String CARD_CAPTCHA = "/Captcha.jpg";
    public static final String CARD_PAY = "/app/272/6/ext/wncard";

    /** Codes the client branches on: 1008 bad session, 5112 balance short, 21 wrong SMS code. */
    public static final int SESSION_INVALID = 1008;
    public static final int BALANCE_SHORT = 5112;
    public static final int SMS_CODE_WRONG = 21;
    /** Copy-order codes: -1 not in the promotion, -3 no discount. */
    public static final int NOT_IN_PROMOTION = -1;
    public static final int NO_DISCOUNT = -3;
    /** The stand-in's own codes (the client only tells them apart from 0). */
    public static final int PHONE_NOT_BOUND = 9201;
    /** One-card msgcodes: "1" paid; "14101" card error; the captcha code is the stand-in's own. */
    public static final String CARD_OK = "1";
    public static final String CARD_ERROR = "14101";
    public static final String CARD_CAPTCHA_WRONG = "14102";
    /** The card server's header that says whether a captcha is needed ("1" = not needed). */
    public static final String CAPTCHA_HEADER = "show_272_6";

    /** Column names of the voucher table: the group's label and its vouchers (a JSON array). */
    public static final String[] VOUCHER_HEADER = {"voucherName", "list"};

    /** The voucher code (cVoucherName) of the user's balance, the group every user has first. */
    public static final String BALANCE_CODE = "balance";

    /** A voucher of a user; one group of the voucher list. */
    public static final class Voucher {
        /** Group label and voucher name (sVoucherName). */
        public final String name;
        /** cVoucherName: the code the client sends back in cVoucherNames. */
        public final String code;
        /** cType: "", "0", "1" a balance; "2" takes amount off the price; "3" a discount rate. */
        public final String type;
        public int balance;
        public int amount;
        public String discount = "";
        /** cIsSms: the voucher can be used only with the SMS code sent to the bound phone. */
        public boolean needsSms;

        public Voucher(String name, String code, String type) {
            this.name = name;
            this.code = code;
            this.type = type;
        }

        JSONObject toJson(String id) {
            JSONObject o = new JSONObject();
            StandInServer.put(o, "cIsSms", needsSms ? "1" : "0");
            StandInServer.put(o, "sVoucherName", name);
            StandInServer.put(o, "cVoucherName", code);
            StandInServer.put(o, "dDiscount", discount);
            StandInServer.put(o, "iVoucherId", id);
            StandInServer.put(o, "iBalance", String.valueOf(balance));
            StandInServer.put(o, "cType", type);
            StandInServer.put(o, "iAmount", String.valueOf(amount));
            return o;
        }
    }

    /** An order the platform deducted. */
    public static final class Order {
        public final String userId;
        public final String orderNum;
        public final int money;
        public final int paid;

        Order(String userId, String orderNum, int money, int paid) {
            this.userId = userId;
            this.orderNum = orderNum;
            this.money = money;
            this.paid = paid;
        }
    }

    private static final Map<String, Integer> BALANCES = new HashMap<>();
    private static final Set<String> BALANCE_SMS = new HashSet<>();
    private static final Map<String, List<Voucher>> VOUCHERS = new HashMap<>();
    private static final Map<String, String> PHONES = new HashMap<>();
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final List<Order> ORDERS = new ArrayList<>();
    private static final Map<String, String> COPIED = new LinkedHashMap<>();
    private static boolean promotion = true;
    /** One-cards by number: {password, passport that used it or null}. */
    private static final Map<String, String[]> CARDS = new HashMap<>();
    private static final Map<String, String> CAPTCHAS = new HashMap<>();
    private static boolean captchaNeeded = true;
    private static final Random RANDOM = new Random();

    private PayEndpoints() {
    }

    static void register() {
        StandInServer.on(VOUCHER_LIST, PayEndpoints::voucherList);
        StandInServer.on(DEDUCT, PayEndpoints::deduct);
        StandInServer.on(SMS, PayEndpoints::sms);
        StandInServer.on(COPY_ORDER, PayEndpoints::copyOrder);
        StandInServer.on(CARD_CAPTCHA, PayEndpoints::cardCaptcha);
        StandInServer.on(CARD_PAY, PayEndpoints::cardPay);
    }

    /** Forgets all balances, vouchers, phones, codes, orders and cards. */
    public static synchronized void reset() {
        BALANCES.clear();
        BALANCE_SMS.clear();
        VOUCHERS.clear();
        PHONES.clear();
        SMS_CODES.clear();
        ORDERS.clear();
        COPIED.clear();
        promotion = true;
        CARDS.clear();
        CAPTCHAS.clear();
        captchaNeeded = true;
    }

    // ---- set-up and checks for tests ----

    /** The user's balance (0 when never set). The one balance the platform keeps per user. */
    public static synchronized int balance(String userId) {
        Integer b = BALANCES.get(userId);
        return b == null ? 0 : b;
    }

    public static synchronized void setBalance(String userId, int balance) {
        BALANCES.put(userId, balance);
    }

    /** Whether paying from the balance needs the SMS code sent to the bound phone. */
    public static synchronized void setBalanceNeedsSms(String userId, boolean needsSms) {
        if (needsSms) {
            BALANCE_SMS.add(userId);
        } else {
            BALANCE_SMS.remove(userId);
        }
    }

    /** Gives the user one more voucher group (after the balance). */
    public static synchronized void addVoucher(String userId, Voucher voucher) {
        VOUCHERS.computeIfAbsent(userId, k -> new ArrayList<>()).add(voucher);
    }

    /** Binds a phone number to the user; voucher/list sends it as val. */
    public static synchronized void setPhone(String userId, String phone) {
        PHONES.put(userId, phone);
    }

    /** The SMS code last sent to the user's phone, or null. */
    public static synchronized String smsCode(String userId) {
        return SMS_CODES.get(userId);
    }

    /** The orders deducted so far (a copy). */
    public static synchronized List<Order> orders() {
        return new ArrayList<>(ORDERS);
    }

    /** Orders copied to the promotion: order number to the order JSON the client sent. */
    public static synchronized Map<String, String> copiedOrders() {
        return new LinkedHashMap<>(COPIED);
    }

    /** Whether a promotion runs; when not, every copy-order answers -1. */
    public static synchronized void setPromotion(boolean on) {
        promotion = on;
    }

    /** Makes a one-card known (not used yet). */
    public static synchronized void addCard(String cardNo, String password) {
        CARDS.put(cardNo, new String[] {password, null});
    }

    /** The passport that used the card, or null. */
    public static synchronized String cardUsedBy(String cardNo) {
        String[] c = CARDS.get(cardNo);
        return c == null ? null : c[1];
    }

    /** The captcha last issued for the client's random id, or null. */
    public static synchronized String captchaFor(String accountId) {
        return CAPTCHAS.get(accountId);
    }

    /** Whether card pay asks for a captcha (the default); when not, Captcha.jpg says so in its header. */
    public static synchronized void setCaptchaNeeded(boolean needed) {
        captchaNeeded = needed;
    }

    // ---- endpoints ----

    /**
     * GET ...sdk/user/voucher/list/v3 (nUserId, cIdentity, nAppId, iOrderMoney): code 0,
     * val = the bound phone ("" when none), list{header: voucherName, list; data: one row per
     * group, the balance first}; 1008 for a bad session.
     */
    static synchronized String voucherList(Request r) {
        String userId = r.param("nUserId", "");
        if (!sessionValid(r.intParam("nAppId", -1), userId, r.param("cIdentity"))) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        JSONArray data = new JSONArray();
        List<Voucher> vouchers = vouchers(userId);
        for (int i = 0; i < vouchers.size(); i++) {
            Voucher v = vouchers.get(i);
            data.put(new JSONArray().put(v.name).put(new JSONArray().put(v.toJson(String.valueOf(i + 1)))));
        }
        JSONArray header = new JSONArray();
        for (String h : VOUCHER_HEADER) {
            header.put(h);
        }
        JSONObject reply = StandInServer.reply(0);
        StandInServer.put(reply, "val", PHONES.containsKey(userId) ? PHONES.get(userId) : "");
        StandInServer.put(reply, "list", StandInServer.put(StandInServer.put(new JSONObject(), "header", header), "data", data));
        return reply.toString();
    }

    /**
     * POST ...sdk/user/deduct/v3 (nUserId, cIdentity, nAppId, cOrderNum, iOrderMoney,
     * cVoucherNames = the chosen voucher codes, cSmsCode, ...). The price less the chosen type-2
     * vouchers, times the chosen type-3 rate (rounded down), is taken from the chosen balances.
     * Code 0 when paid; 21 while a chosen voucher needs the SMS code and cSmsCode is not the one sent;
     * 5112 with item{cOrderId, iDiffCurrency = what is missing} when the balances are short;
     * 1008 for a bad session.
     */
    static synchronized String deduct(Request r) {
        String userId = r.param("nUserId", "");
        if (!sessionValid(r.intParam("nAppId", -1), userId, r.param("cIdentity"))) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        Set<String> chosenCodes = new HashSet<>();
        for (String c : r.param("cVoucherNames", "").split(",")) {
            chosenCodes.add(c.trim());
        }
        List<Voucher> chosen = new ArrayList<>();
        boolean needsSms = false;
        for (Voucher v : vouchers(userId)) {
            if (chosenCodes.contains(v.code)) {
                chosen.add(v);
                needsSms |= v.needsSms;
            }
        }
        String sent = SMS_CODES.get(userId);
        if (needsSms && (sent == null || !sent.equals(r.param("cSmsCode")))) {
            return StandInServer.reply(SMS_CODE_WRONG, "sms code wrong").toString();
        }
        int money = r.intParam("iOrderMoney", 0);
        int amount = money;
        double rate = 0;
        int available = 0;
        for (Voucher v : chosen) {
            if ("2".equals(v.type)) {
                amount -= v.amount;
            } else if ("3".equals(v.type)) {
                rate = Double.parseDouble(v.discount);
            } else {
                available += v.balance;
            }
        }
        if (rate > 0) {
            amount = (int) Math.floor(amount * rate);
        }
        if (amount > available) {
            JSONObject item = new JSONObject();
            StandInServer.put(item, "cOrderId", UUID.randomUUID().toString().replace("-", ""));
            StandInServer.put(item, "iDiffCurrency", amount - available);
            return StandInServer.put(StandInServer.reply(BALANCE_SHORT, "balance short"), "item", item).toString();
        }
        int left = Math.max(amount, 0);
        for (Voucher v : chosen) {
            if ("2".equals(v.type) || "3".equals(v.type)) {
                VOUCHERS.get(userId).remove(v);
            } else if (left > 0) {
                int take = Math.min(left, v.balance);
                left -= take;
                if (BALANCE_CODE.equals(v.code)) {
                    BALANCES.put(userId, balance(userId) - take);
                } else {
                    v.balance -= take;
                }
            }
        }
        SMS_CODES.remove(userId);
        ORDERS.add(new Order(userId, r.param("cOrderNum", ""), money, Math.max(amount, 0)));
        return StandInServer.reply(0).toString();
    }

    /**
     * GET ...center/phone/sms (nUserId, cIdentity, nAppId, nPhoneNum): sends a new 6-digit code to
     * the user's bound phone (kept for smsCode); code 0, 9201 when that is not the bound phone,
     * 1008 for a bad session.
     */
    static synchronized String sms(Request r) {
        String userId = r.param("nUserId", "");
        if (!sessionValid(r.intParam("nAppId", -1), userId, r.param("cIdentity"))) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        String phone = PHONES.get(userId);
        if (phone == null || !phone.equals(r.param("nPhoneNum"))) {
            return StandInServer.reply(PHONE_NOT_BOUND, "not the bound phone").toString();
        }
        SMS_CODES.put(userId, String.format("%06d", RANDOM.nextInt(1000000)));
        return StandInServer.reply(0).toString();
    }

    /**
     * POST ...sdk/user/order/copy (iOrderMoney, cOrderNum, cOrder = the order JSON with nUserId,
     * cIdentity, nAppId): copies the order to the promotion; code 0, -1 when no promotion runs,
     * -3 for an order of no money, 1008 for a bad session.
     */
    static synchronized String copyOrder(Request r) throws Exception {
        JSONObject order = new JSONObject(r.param("cOrder", "{}"));
        if (!sessionValid(order.optInt("nAppId", -1), order.optString("nUserId"), order.optString("cIdentity"))) {
            return StandInServer.reply(SESSION_INVALID, "session not valid").toString();
        }
        if (!promotion) {
            return StandInServer.reply(NOT_IN_PROMOTION, "no promotion").toString();
        }
        if (r.intParam("iOrderMoney", 0) <= 0) {
            return StandInServer.reply(NO_DISCOUNT, "no discount").toString();
        }
        COPIED.put(r.param("cOrderNum", ""), order.toString());
        return StandInServer.reply(0).toString();
    }

    /**
     * GET https://card.api.example/Captcha.jpg (accountid, asid, asty): a new 4-digit captcha for
     * accountid as a PNG image; the header show_272_6 is "1" when no captcha is needed, else "0".
     */
    static synchronized String cardCaptcha(Request r) throws Exception {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        CAPTCHAS.put(r.param("accountid", ""), code);
        r.replyHeader(CAPTCHA_HEADER, captchaNeeded ? "0" : "1");
        r.contentType("image/png");
        r.replyBytes(captchaImage(code));
        return null;
    }

    /**
     * POST https://card.api.example/app/272/6/ext/wncard (cardNo, cardPassword, captchaValue,
     * random, gameId, areaId, passport, ...): msgcode "1" and the card is used; "14102" for a wrong
     * captcha; "14101" for an unknown card or password, or a used card ("该一卡通已被使用").
     */
    static synchronized String cardPay(Request r) {
        String random = r.param("random", "");
        String captcha = CAPTCHAS.remove(random);
        if (captchaNeeded && (captcha == null || !captcha.equals(r.param("captchaValue")))) {
            return card(CARD_CAPTCHA_WRONG, "验证码错误");
        }
        String[] card = CARDS.get(r.param("cardNo", ""));
        if (card == null || !card[0].equals(r.param("cardPassword"))) {
            return card(CARD_ERROR, "卡号或密码错误");
        }
        if (card[1] != null) {
            return card(CARD_ERROR, "该一卡通已被使用");
        }
        card[1] = r.param("passport", "");
        return card(CARD_OK, "充值成功");
    }

    // ---- inside ----

    private static String card(String msgcode, String message) {
        JSONObject o = new JSONObject();
        StandInServer.put(o, "msgcode", msgcode);
        StandInServer.put(o, "message", message);
        return o.toString();
    }

    private static boolean sessionValid(int appId, String userId, String sessionId) {
        return !userId.isEmpty() && LoginEndpoints.loginSdkSessionValid(appId, userId, sessionId);
    }

    /** The balance group first, then the user's vouchers. */
    private static List<Voucher> vouchers(String userId) {
        Voucher b = new Voucher("兔兔币", BALANCE_CODE, "");
        b.balance = balance(userId);
        b.needsSms = BALANCE_SMS.contains(userId);
        List<Voucher> all = new ArrayList<>();
        all.add(b);
        if (VOUCHERS.containsKey(userId)) {
            all.addAll(VOUCHERS.get(userId));
        }
        return all;
    }

    /** The digits drawn as seven-segment figures (no fonts needed). */
    private static byte[] captchaImage(String code) throws Exception {
        // segments a b c d e f g per digit
        int[] seg = {0x7E, 0x30, 0x6D, 0x79, 0x33, 0x5B, 0x5F, 0x70, 0x7F, 0x7B};
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(java.awt.Color.BLACK);
        for (int i = 0; i < code.length(); i++) {
            int s = seg[code.charAt(i) - '0'];
            int x = 12 + i * 26;
            int y = 8;
            if ((s & 0x40) != 0) g.fillRect(x, y, 16, 3);
            if ((s & 0x20) != 0) g.fillRect(x + 14, y, 3, 16);
            if ((s & 0x10) != 0) g.fillRect(x + 14, y + 16, 3, 16);
            if ((s & 0x08) != 0) g.fillRect(x, y + 29, 16, 3);
            if ((s & 0x04) != 0) g.fillRect(x, y + 16, 3, 16);
            if ((s & 0x02) != 0) g.fillRect(x, y, 3, 16);
            if ((s & 0x01) != 0) g.fillRect(x, y + 14, 16, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
