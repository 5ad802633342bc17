/*
 * Tests the trade page in WebUploadActivity under Robolectric. Each test sets up a new server,
 * starts the SDK for a game activity, opens the page and checks the URL it loaded. The tests then
 * act the way the page and the WebView would, either through the object registered as
 * "AndroidInterface" or through the WebViewClient. The upload test runs through the whole image
 * path: openImageChooser, a picked PNG returned as the result, the page told about it through
 * evaluated JavaScript, then uploadImage and the server's answer.
 */
package com.tortetro.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.aas.ui.WebUploadActivity;
import com.tortetro.standin.StandInState;
import com.tortetro.standin.TradeEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/** [K] role trade: the trade page in WebUploadActivity and its JavaScript bridge AndroidInterface. */
@RunWith(RobolectricTestRunner.class)
public class TradeJobTest {
    /**
     * openPage requires the web view to load exactly this string. Its host is also the one the
     * link test treats as the same host.
     */
    private static final String PAGE = "http://api.app1.example" + TradeEndpoints.PAGE + "?game=" + StandInState.EXAMPLE_APP_ID;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshServer();
        game = SdkTestSupport.gameActivity();
        SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY);
    }

    private WebUploadActivity openPage() {
        WebUploadActivity.launch(game, PAGE);
        // The page is built from the intent that launch started, so it gets whatever launch put
        // into it. setup() then runs it through to resumed.
        WebUploadActivity page = Robolectric.buildActivity(WebUploadActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals(PAGE, shadowOf(webView(page)).getLastLoadedUrl());
        return page;
    }

    private static WebView webView(Activity page) {
        // The WebView is the first child of the container with id "layout_show". The id is looked
        // up by name in the host package, so a rename returns 0 and this line throws.
        return (WebView) ((android.view.ViewGroup) page.findViewById(
                page.getResources().getIdentifier("layout_show", "id", page.getPackageName()))).getChildAt(0);
    }

    /** Calls the bridge as the page's JavaScript does: window.AndroidInterface.name(args). */
    private static void callBridge(Activity page, String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView(page)).getJavascriptInterface("AndroidInterface");
        // getMethods covers public and inherited methods. Every one whose name and argument count
        // match is invoked. If nothing matches, nothing happens here, and the test fails later at
        // its own asserts.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Runs the work the bridge posted to the main thread, such as starting the login screen,
        // before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bridgeLoginOpensTheSdkLogin() throws Exception {
        WebUploadActivity page = openPage();
        callBridge(page, "login");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(SnailMainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aLinkToAnotherHostOpensInTheBrowserNotBesideTheBridge() {
        WebUploadActivity page = openPage();
        WebView web = webView(page);
        // An outside host must leave the last loaded URL at PAGE and start an activity with that
        // URL as its data. A same-host URL is loaded in the WebView itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://outside.example/page");
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://outside.example/page", shadowOf(page).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.app1.example/next");
        assertEquals("http://api.app1.example/next", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void chosenImageIsUploadedAndTheServersAnswerGoesToThePage() throws Exception {
        // The suffix, from 0 to 99999, gives each run a different user name.
        SdkTestSupport.loginAs(game, "trader" + System.nanoTime() % 100000, "abcdefg1");
        final WebUploadActivity page = openPage();
        final ShadowWebView web = shadowOf(webView(page));

        callBridge(page, "openImageChooser");
        // The chooser's intent is kept because receiveResult matches the result to this request.
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A read of the picked content URI through the ContentResolver now returns the PNG bytes.
        shadowOf(page.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns "no script yet" (null) into "null", so the check cannot
                // throw. The 0 here is the image index that uploadImage is called with below.
                return String.valueOf(web.getLastEvaluatedJavascript()).startsWith("javascript:OnImageChooser(0,");
            }
        }, 20000);

        callBridge(page, "uploadImage", 0, TradeEndpoints.UPLOAD_URL);
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either outcome ends the wait, so a failed upload reaches the assert, which
                // prints the script.
                return String.valueOf(web.getLastEvaluatedJavascript()).matches("javascript:OnUpload(Success|Failed).*");
            }
        }, 20000);
        String js = web.getLastEvaluatedJavascript();
        // The server's JSON arrives as an escaped JS string. In the Java literal, \\\" stands for
        // \", so the expected text is OnUploadSuccess(0,"{\"code\":0,\"val\":.
        assertTrue(js, js.startsWith("javascript:OnUploadSuccess(0,\"{\\\"code\\\":0,\\\"val\\\":"));
    }
}
