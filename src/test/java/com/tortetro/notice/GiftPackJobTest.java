package com.tortetro.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.giftpacks.GiftPackManager;
import com.tortetro.mobilesdk.giftpacks.util.GiftUtils;
import com.tortetro.standin.GiftEndpoints;
import com.tortetro.standin.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** [J] gift packs: the game's GiftPackManager entries, a claimed code and one claimed before. */
@RunWith(RobolectricTestRunner.class)
public class GiftPackJobTest {
    /**
     * Appended to account names so accounts made in one run stay different even if the nanoTime
     * remainder repeats.
     */
    private static int nextAccount;
    private Activity game;
    private String uid;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshServer();
        GiftEndpoints.reset();
        game = SdkTestSupport.gameActivity();
        assertEquals(0, SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY));
        uid = SdkTestSupport.loginAs(game, "gifted" + System.nanoTime() % 100000 + (nextAccount++), "abcdefg1");
        // gifts are claimed only when the store app is installed
        PackageInfo store = new PackageInfo();
        store.packageName = "com.tortetro.cjg";
        // A PackageInfo with only a package name is enough for the shadow package manager to list
        // the package as installed.
        shadowOf(game.getPackageManager()).installPackage(store);
    }

    private static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Shows the game's gift list (once the packs are loaded) and returns it. */
    private ListView showGiftPacks() throws Exception {
        GiftPackManager.getInstance().setGiftId(StandInState.EXAMPLE_APP_ID);
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Called again on every poll because the packs may load in the background; the
                // wait ends once a dialog that is showing holds the gift list.
                GiftPackManager.getInstance().showGiftPacks(game, true);
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(id("snail_gift_list")) != null;
            }
        }, 20000);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(id("snail_gift_list"));
    }

    /** Taps "get" on the row and returns the code dialog's two texts. */
    private String[] get(ListView gifts, int row) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        // getView with a null convertView builds a new row view, whose get button is clicked.
        gifts.getAdapter().getView(row, null, gifts).findViewById(id("snail_get_gift")).performClick();
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A different latest dialog means the code dialog has opened.
                return ShadowDialog.getLatestDialog() != before;
            }
        }, 20000);
        Dialog d = ShadowDialog.getLatestDialog();
        String[] texts = {((TextView) d.findViewById(id("snail_get_success_text"))).getText().toString(),
                ((TextView) d.findViewById(id("snail_gift_code"))).getText().toString()};
        // The code dialog is closed so the next tap starts from the gift list again.
        d.dismiss();
        return texts;
    }

    @Test
    public void aGiftCodeIsClaimedAndShownAndAgainWhenClaimedBefore() throws Exception {
        GiftEndpoints.Pack pack = GiftEndpoints.addPack(StandInState.EXAMPLE_APP_ID, "示例游戏");
        // Gift ids 501 and 502 are the ones later passed to GiftEndpoints.claimed.
        pack.addGift(501, "新手礼包");
        pack.addGift(502, "豪华礼包");

        ListView gifts = showGiftPacks();
        assertEquals("新手礼包", ((TextView) gifts.getAdapter().getView(0, null, gifts)
                .findViewById(id("snail_gift_name"))).getText().toString());
        String[] first = get(gifts, 0);
        assertEquals("恭喜您，领取成功！", first[0]);
        assertEquals("兑换码：" + GiftEndpoints.claimed(uid, 501), first[1]);
        get(gifts, 1);

        // claimed before: the code is looked up in the user's list, in the row of that gift
        String[] again = get(gifts, 1);
        assertEquals("您已领取过该礼包！", again[0]);
        // Row 1 is gift 502, so the repeated claim must show the code recorded for 502.
        assertEquals("兑换码：" + GiftEndpoints.claimed(uid, 502), again[1]);
    }

    @Test
    public void pictureKeysHashedOnTwoThreadsAtOnceStayRight() throws Exception {
        // The expected key comes from one call on the test thread before the race starts.
        final String key = GiftUtils.md5(GiftEndpoints.GIFT_ICON_URL);
        final boolean[] wrong = {false};
        Runnable hash = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 2000; i++) {
                    // Any mismatch on either thread sets wrong; only true is ever written, and
                    // join makes the other thread's writes visible before the assertion.
                    wrong[0] |= !key.equals(GiftUtils.md5(GiftEndpoints.GIFT_ICON_URL));
                }
            }
        };
        Thread other = new Thread(hash);
        other.start();
        // The test thread runs the same 2000 hashes while the other thread is running.
        hash.run();
        other.join();
        assertFalse(wrong[0]);
    }
}
