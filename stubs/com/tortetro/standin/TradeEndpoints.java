/*
 * Stand-in for the game's servers, for tests and the example: the role-trade page that
 * WebUploadActivity shows (a plain page calling its JavaScript bridge AndroidInterface) and the
 * image upload the page hands to the bridge's uploadImage.
 */
package com.tortetro.standin;

import com.tortetro.standin.StandInServer.Request;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class TradeEndpoints {
    public static final String PAGE = "/cms/web/trade/search.html";
    public static final String UPLOAD = "/cms/web/trade/upload";
    public static final String UPLOAD_URL = "http://api.app1.example" + UPLOAD;
    /** The stand-in's own code for an upload without a file part (the page only tells it apart from 0). */
    public static final int NO_FILE = 1;

    private static final String PAGE_HTML = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>角色交易</title>\n"
            + "<script>\n"
            + "var bridge = window.AndroidInterface;\n"
            + "function login() { bridge.login(); }\n"
            + "function choose() { bridge.initBitmapAttribute(800, 0, 200); bridge.openImageChooser(); }\n"
            + "function OnImageChooser(id, url) { if (id >= 0) { document.getElementById('img').src = url;"
            + " bridge.uploadImage(id, '" + UPLOAD_URL + "'); } }\n"
            + "function OnUploadProgress(id, p) { document.getElementById('state').innerText = p + '%'; }\n"
            + "function OnUploadSuccess(id, reply) { document.getElementById('state').innerText = reply; }\n"
            + "function OnUploadFailed(id) { document.getElementById('state').innerText = 'failed'; }\n"
            + "function pay() { bridge.snailNetworkHallPay(bridge.getAccount(), 'role', 'T' + Date.now(), '1', 'trade', 0); }\n"
            + "function OnSnailNetworkHallPay(code) { if (code == 0) bridge.createTradeSuccess(); }\n"
            + "window.onload = function () { document.getElementById('who').innerText = bridge.getLoginInfo(); };\n"
            + "</script></head><body>\n"
            + "<p id=\"who\"></p>\n"
            + "<button onclick=\"login()\">登录</button> <button onclick=\"bridge.bindPhoneNum()\">绑定手机</button>\n"
            + "<button onclick=\"choose()\">上传截图</button> <button onclick=\"pay()\">支付</button>\n"
            + "<button onclick=\"bridge.finish()\">返回</button>\n"
            + "<p id=\"state\"></p><img id=\"img\" width=\"160\">\n"
            + "</body></html>\n";

    private TradeEndpoints() {
    }

    static void register() {
        StandInServer.on(PAGE, TradeEndpoints::page);
        StandInServer.on(UPLOAD, TradeEndpoints::upload);
    }

    /** GET http://api.app1.example/cms/web/trade/search.html?game=appId : the trade page. */
    static String page(Request r) {
        r.contentType("text/html;charset=UTF-8");
        return PAGE_HTML;
    }

    /**
     * POST http://api.app1.example/cms/web/trade/upload?nUserId=&cIdentity=&nAppId= with a
     * multipart "file" part: code 0 and val = the stored image's URL; 1008 for a bad session.
     */
    static String upload(Request r) {
        if (StandInState.userSession(r.param("cIdentity"), r.intParam("nAppId", -1), r.param("nUserId", "")) == null) {
            return StandInServer.reply(LoginEndpoints.SESSION_INVALID, "session not valid").toString();
        }
        Matcher m = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(r.body);
        if (!m.find()) {
            return StandInServer.reply(NO_FILE, "no file").toString();
        }
        JSONObject reply = StandInServer.reply(0);
        return StandInServer.put(reply, "val", "http://api.app1.example/cms/web/trade/img/" + m.group(1)).toString();
    }
}
