package com.tortetro.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.snail.share.SnailShare;
import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.OnPayProcessListener;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.purchase.PurchaseDialog;
import com.tortetro.mobilesdk.share.ShareRedDialog;
import com.tortetro.sdkcore.entry.OrderInfo;
import com.tortetro.standin.PayEndpoints;
import com.tortetro.standin.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** [J] the red-packet share that follows a purchase when the app has a share activity. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketJobTest {
    private Activity game;
    private String uid;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshServer();
        PayEndpoints.reset();
        // The conf value 88 matches the name of the cached file the test writes, 88.png.
        StandInState.setConfigItem(StandInState.EXAMPLE_APP_ID, "redpacket", "88", 1);
        game = SdkTestSupport.gameActivity();
        // Setup stops here unless init returns 0, so no test runs against an SDK that did not
        // initialise.
        assertEquals(0, SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY));
        uid = SdkTestSupport.loginAs(game, "sharer" + System.nanoTime() % 100000, "abcdefg1");
    }

    /**
     * Resolves a view id by resource name in the application package; getIdentifier returns 0 for
     * an unknown name.
     */
    private static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Polls for up to 20000 ms until the latest dialog is both of the requested type and showing.
     * Requiring isShowing keeps a dismissed dialog of the same type from matching.
     */
    private static Dialog dialog(final Class<? extends Dialog> type) throws Exception {
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 20000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void afterAPurchaseTheRedPacketDialogOpensAndItsShareReachesTheShareSdk() throws Exception {
        // A balance of 100 covers the order price of 30, so the buy click is a purchase.
        PayEndpoints.setBalance(uid, 100);
        // a background picture cut short in the cache is downloaded again
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // With invalid image data disallowed, Robolectric's decoder cannot read these four bytes,
        // so the cached file counts as cut short.
        Files.write(new File(game.getCacheDir(), "88.png").toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // The listener ignores the result because this test only follows the dialogs.
        SnailCommplatform.getInstance().snailPay(game, new OrderInfo("order" + System.nanoTime(), "101", "gem", 1, 30,
                "a gem"), new OnPayProcessListener() {
                    @Override
                    public void finishPayProcess(int code) {
                    }
                });
        dialog(PurchaseDialog.class).findViewById(id("buy_buy")).performClick();

        Dialog red = dialog(ShareRedDialog.class);
        // Sharing must dismiss the red-packet dialog and leave a last-share record in the share
        // SDK; a null record means the share never reached it.
        red.findViewById(id("btn_share")).performClick();
        assertFalse(red.isShowing());
        assertNotNull(SnailShare.getInstance().getLastShareInfo());
    }
}
