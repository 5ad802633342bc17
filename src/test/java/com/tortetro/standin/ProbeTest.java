package com.tortetro.standin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tortetro.sdkcore.util.HttpUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Throwaway probe of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProbeTest {

    static String loopjGet(String url, RequestParams params) throws Exception {
        return loopj(url, params, false);
    }

    static String loopj(String url, RequestParams params, boolean post) throws Exception {
        final String[] out = new String[1];
        final Throwable[] err = new Throwable[1];
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler h = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                out[0] = statusCode + " " + new String(body, StandardCharsets.UTF_8);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                err[0] = error == null ? new RuntimeException("status " + statusCode) : error;
                out[0] = "FAIL " + statusCode + " " + error;
            }
        };
        if (post) client.post(url, params, h); else client.get(url, params, h);
        long deadline = System.currentTimeMillis() + 20000;
        while (out[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (err[0] != null) err[0].printStackTrace();
        System.out.println("loopj " + (post ? "POST " : "GET ") + url + " -> " + out[0]);
        assertNotNull("no answer from " + url, out[0]);
        return out[0];
    }

    static String urlConn(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("HttpURLConnection " + url + " -> " + code + " " + body);
        return code + " " + body;
    }

    @Test
    public void a_defaultSandbox() throws Exception {
        StandInServer.start();
        StandInServer.start();
        System.out.println("HttpServer loader: " + com.sun.net.httpserver.HttpServer.class.getClassLoader()
                + " / StandInServer loader: " + StandInServer.class.getClassLoader());
        StandInState.reset();
        StandInState.setConfigItem(1, "isCollectError", "", 1);
        StandInState.setConfigItem(1, "giftpacksbypay", "{\"a\":1}", 0);

        // loopj, HTTPS and HTTP
        String r = loopjGet("https://api.gameplatform.example/store/platform/sdk/login", null);
        assertTrue(r, r.startsWith("200 ") && r.contains("1001"));
        RequestParams cp = new RequestParams();
        cp.put("iAppId", "1");
        cp.put("iPlatformId", "36");
        r = loopjGet("http://api.app1.example/store/platform/sdk/config", cp);
        assertTrue(r, r.contains("isCollectError") && r.contains("\"val\":true"));

        // HttpURLConnection, HTTPS and HTTP
        r = urlConn("https://api.gameplatform.example/store/platform/sdk/login");
        assertTrue(r, r.startsWith("200 "));
        r = urlConn("http://api.app1.example/store/platform/sdk/config?iAppId=1&iPlatformId=36");
        assertTrue(r, r.contains("giftpacksbypay"));
        r = urlConn("http://api.app1.example/store/platform/sdk/config?iAppId=5");
        assertTrue(r, r.contains("\"val\":false"));

        // the SDK's own helpers: appkey check (HttpURLConnection), online (DefaultHttpClient)
        r = HttpUtil.sendGetRequest("https://api.gameplatform.example/store/platform/sdk/appkey/exist?nAppId=1&cAppkey=example-app-key");
        assertEquals(1, new JSONObject(r).getInt("val"));
        r = HttpUtil.sendGetRequest("https://api.gameplatform.example/store/platform/sdk/appkey/exist?nAppId=1&cAppkey=wrong");
        assertEquals(0, new JSONObject(r).getInt("val"));

        // login with a session the login SDK did not issue -> 1008
        RequestParams lp = new RequestParams();
        lp.put("nUserId", "100001");
        lp.put("nAppId", "1");
        lp.put("cSessionId", "nope");
        r = loopj("https://api.gameplatform.example/store/platform/sdk/login", lp, true);
        assertTrue(r, r.contains("1008"));
        // login with an identity this server issued -> ok, then online, roles, identity, logout
        StandInState.Session pre = StandInState.issueSession(1, "100001", null);
        lp.put("cSessionId", pre.id);
        lp.put("sExtend", "{\"cOs\":\"Android 15\",\"x\":\"a&b=c\"}");
        StandInState.setRoles("100001", new StandInState.Role("9001", "Hero"), new StandInState.Role("9002", "Mage"));
        r = loopj("https://api.gameplatform.example/store/platform/sdk/login", lp, true);
        JSONObject j = new JSONObject(r.substring(4));
        assertEquals(0, j.getInt("code"));
        assertTrue(j.getBoolean("val"));
        String identity = j.getJSONObject("item").getString("cIdentity");
        r = HttpUtil.sendPostRequestTime("https://api.gameplatform.example/store/platform/sdk/online",
                "nUserId=100001&nAppId=1&cSessionId=" + identity, 5000, 10000);
        assertEquals(identity, new JSONObject(r).getString("val"));
        r = HttpUtil.sendPostRequestTime("https://api.gameplatform.example/store/platform/sdk/online",
                "nUserId=100001&nAppId=1&cSessionId=" + pre.id, 5000, 10000);
        assertEquals(1008, new JSONObject(r).getInt("code"));
        RequestParams rp = new RequestParams();
        rp.put("nAppId", "1");
        rp.put("nUserId", "100001");
        rp.put("cIdentity", identity);
        r = loopjGet("https://api.gameplatform.example/store/platform/sdk/user/role", rp);
        assertTrue(r, r.contains("Mage") && r.contains("nRoleUserId"));
        r = loopjGet("http://api.app1.example/store/platform/sdk/user/role", rp);
        assertTrue(r, r.contains("Hero"));
        r = loopjGet("https://api.gameplatform.example/store/platform/sdk/user/active", rp);
        assertTrue(r, r.contains("\"val\":true"));
        StandInState.app(1).activeUrl = "http://app.example/activate";
        r = loopjGet("https://api.gameplatform.example/store/platform/sdk/user/active", rp);
        assertTrue(r, r.contains("cActiveUrl"));
        rp.put("nRoleUserId", "9002");
        r = loopj("https://api.gameplatform.example/store/platform/sdk/user/role/identity", rp, true);
        assertTrue(r, r.contains("\"sNickname\":\"Mage\"") && r.contains("cSessionId"));
        rp.put("nRoleUserId", "9");
        r = loopj("https://api.gameplatform.example/store/platform/sdk/user/role/identity", rp, true);
        assertTrue(r, r.contains("9008"));
        r = loopj("https://api.gameplatform.example/store/platform/sdk/user/logout", rp, true);
        assertTrue(r, r.contains("\"code\":0"));
        r = loopjGet("https://api.gameplatform.example/store/platform/sdk/user/role", rp);
        assertTrue(r, r.contains("1008"));

        // sdk/init with the SDK's sign
        long t = System.currentTimeMillis();
        DefaultHttpClient dc = new DefaultHttpClient();
        HttpGet g = new HttpGet("https://dls.app.example/api/1.0/sdk/init");
        g.addHeader("X-WN-Id", "1");
        g.addHeader("X-WN-Sign", com.tortetro.sdkcore.util.Md5Utils.encrypt(t + "example-app-key").toLowerCase() + "," + t);
        HttpResponse resp = dc.execute(g);
        r = EntityUtils.toString(resp.getEntity());
        System.out.println("DefaultHttpClient init -> " + r);
        assertEquals(60, new JSONObject(r).getInt("smsTimeout"));
        g.setHeader("X-WN-Sign", "bad," + t);
        r = EntityUtils.toString(dc.execute(g).getEntity());
        assertFalse(r, r.contains("smsTimeout"));
        // unknown path
        r = urlConn("http://api.store.example/nothing/here");
        assertTrue(r, r.startsWith("404"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b_otherSandbox() throws Exception {
        System.out.println("b loader: " + StandInServer.class.getClassLoader());
        StandInServer.start();
        StandInState.registerApp(77, "k77");
        String r = HttpUtil.sendGetRequest("https://api.gameplatform.example/store/platform/sdk/appkey/exist?nAppId=77&cAppkey=k77");
        assertEquals(r, 1, new JSONObject(r).getInt("val"));
        r = loopjGet("https://api.gameplatform.example/store/platform/sdk/appkey/exist?nAppId=77&cAppkey=k77", null);
        assertTrue(r, r.contains("\"val\":1"));
    }

    @Test
    public void c_backToDefault() throws Exception {
        System.out.println("c loader: " + StandInServer.class.getClassLoader());
        StandInServer.start();
        String r = HttpUtil.sendGetRequest("https://api.gameplatform.example/store/platform/sdk/appkey/exist?nAppId=77&cAppkey=k77");
        assertEquals(r, 0, new JSONObject(r).getInt("val"));
    }
}
