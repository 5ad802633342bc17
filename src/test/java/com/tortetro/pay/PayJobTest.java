package com.tortetro.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.pay.sdk.SnailDirectPay;
import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.OnPayProcessListener;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.SnailMiscCallbackListener;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.cardpay.CaptchaDialog;
import com.tortetro.mobilesdk.cardpay.CaptchaLoader;
import com.tortetro.mobilesdk.cardpay.TorteTroCardPay;
import com.tortetro.mobilesdk.open.OnTorteTroCardPayListener;
import com.tortetro.mobilesdk.purchase.PurchaseDialog;
import com.tortetro.mobilesdk.purchase.SmsCodeDialog;
import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.sdkcore.entry.OrderInfo;
import com.tortetro.standin.PayEndpoints;
import com.tortetro.standin.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** [I] pay: purchase with vouchers, recharge, web-hall pay and card pay, from the game's entries. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    /**
     * Appended to each login name so accounts stay distinct even when the nanoTime suffixes
     * repeat. It is static because JUnit builds a new test instance per test, and an instance
     * field would restart at 0.
     */
    private static int nextAccount;
    private Activity game;
    private String uid;
    /**
     * A one-element array lets the anonymous listener write the code. Asserting Integer.MIN_VALUE
     * proves the listener has not been called yet.
     */
    private final int[] result = {Integer.MIN_VALUE};
    private final OnPayProcessListener listener = new OnPayProcessListener() {
        @Override
        public void finishPayProcess(int code) {
            result[0] = code;
        }
    };
    private final Callable<Boolean> finished = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return result[0] != Integer.MIN_VALUE;
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshServer();
        PayEndpoints.reset();
        game = SdkTestSupport.gameActivity();
        assertEquals(0, SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY));
        // The nanoTime suffix plus the counter gives each test its own payer account.
        uid = SdkTestSupport.loginAs(game, "payer" + System.nanoTime() % 100000 + (nextAccount++), "abcdefg1");
    }

    /**
     * nanoTime in the serial gives each order its own number; the copy test looks it up again
     * through getSerial.
     */
    private static OrderInfo order(int price) {
        return new OrderInfo("order" + System.nanoTime(), "101", "gem", 1, price, "a gem");
    }

    /** Waits for the latest dialog to be of the given type. */
    private static <T extends Dialog> T dialog(final Class<T> type) throws Exception {
        // Polls for up to 20000 ms. Requiring isShowing skips a dialog of the right type that has
        // already been dismissed.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 20000);
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Idling the main looper after the click runs the work the click posted, so the next assertion
     * sees its effect.
     */
    private static void click(Dialog d, String name) {
        d.findViewById(id(name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK screen the game (or the SDK on its behalf) started. */
    private SnailMainActivity startedScreen() throws Exception {
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity below takes
        // it, so a later call waits for a newly started screen.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        }, 20000);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Robolectric does not launch started activities itself, so the intent is built by hand
        // into a live SnailMainActivity and taken through setup to its resumed, visible state.
        SnailMainActivity screen = Robolectric.buildActivity(SnailMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The chooser's platform grid, once the pay SDK has listed the platforms. */
    private static GridView platforms(final SnailMainActivity screen) throws Exception {
        final GridView grid = (GridView) screen.findViewById(id("snail_charge_grid_view"));
        // Polls for at most 5000 ms, until the grid has an adapter.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        }, 5000);
        return grid;
    }

    @Test
    public void purchaseWithinTheBalanceSucceeds() throws Exception {
        PayEndpoints.setBalance(uid, 100);
        PayEndpoints.Voucher discount = new PayEndpoints.Voucher("折扣券", "d80", "3");
        discount.discount = "0.8";
        PayEndpoints.addVoucher(uid, discount);

        SnailCommplatform.getInstance().snailPay(game, order(30), listener);
        PurchaseDialog purchase = dialog(PurchaseDialog.class);
        // an order of 2 or more offers the discount voucher beside the balance
        ExpandableListView tickets = (ExpandableListView) purchase.findViewById(id("snail_ticket_list"));
        assertEquals(2, tickets.getExpandableListAdapter().getGroupCount());
        click(purchase, "buy_buy");
        SdkTestSupport.await(finished, 20000);

        assertEquals(0, result[0]);
        // The discount voucher is only offered, not chosen, so the full 30 comes off the balance:
        // 100 - 30 = 70.
        assertEquals(70, PayEndpoints.balance(uid));
    }

    @Test
    public void shortBalanceOpensTheChooserAndUnpaidTheGameHearsTheCancel() throws Exception {
        // 10 is below the order's 30, so buy opens the SDK chooser screen instead of paying.
        PayEndpoints.setBalance(uid, 10);

        SnailCommplatform.getInstance().snailPay(game, order(30), listener);
        click(dialog(PurchaseDialog.class), "buy_buy");
        SnailMainActivity screen = startedScreen();
        GridView grid = platforms(screen);
        assertEquals(3, grid.getChildCount());
        // the stand-in's platforms name no icon of this app: the empty icon shows
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(id("snail_charge_image_icon"))).getDrawable());
        // Picking a platform alone reports nothing; result stays at the sentinel until the screen
        // is left.
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.MIN_VALUE, result[0]);
        // Backing out of the chooser unpaid is what delivers -2004 to the game. The balance stays
        // 10 because nothing was charged.
        screen.onBackPressed();

        assertEquals(-2004, result[0]);
        assertEquals(10, PayEndpoints.balance(uid));
    }

    @Test
    public void wrongSmsCodeIsRefusedUntilTheRightOne() throws Exception {
        PayEndpoints.setBalance(uid, 100);
        // With SMS required for balance pay, buy opens the SMS dialog instead of paying at once.
        PayEndpoints.setBalanceNeedsSms(uid, true);
        PayEndpoints.setPhone(uid, "13800000000");

        SnailCommplatform.getInstance().snailPay(game, order(30), listener);
        click(dialog(PurchaseDialog.class), "buy_buy");
        SmsCodeDialog sms = dialog(SmsCodeDialog.class);
        click(sms, "btn_send_sms");
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PayEndpoints.smsCode(uid) != null;
            }
        }, 20000);
        String code = PayEndpoints.smsCode(uid);
        ((TextView) sms.findViewById(id("txt_code"))).setText(code.equals("000000") ? "111111" : "000000");
        // The code typed just above always differs from the issued one: if the real code is 000000
        // it types 111111, otherwise it types 000000.
        click(sms, "btn_pay");
        final SmsCodeDialog first = sms;
        // A refused code brings up a new SmsCodeDialog. Waiting for one that is not the first
        // instance tells the refusal apart from the old dialog still showing.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof SmsCodeDialog;
            }
        }, 20000);
        assertEquals("短信验证码填写错误！", ShadowToast.getTextOfLatestToast());
        // The refusal reports nothing to the game and charges nothing.
        assertEquals(Integer.MIN_VALUE, result[0]);
        assertEquals(100, PayEndpoints.balance(uid));

        sms = dialog(SmsCodeDialog.class);
        ((TextView) sms.findViewById(id("txt_code"))).setText(code);
        // Retyping the issued code on the new dialog pays: 100 - 30 = 70.
        click(sms, "btn_pay");
        SdkTestSupport.await(finished, 20000);
        assertEquals(0, result[0]);
        assertEquals(70, PayEndpoints.balance(uid));
    }

    @Test
    public void copyOrderHandsTheOrderToThePromotion() throws Exception {
        OrderInfo order = order(30);
        SnailCommplatform.getInstance().snailPay(game, order, listener);
        final PurchaseDialog purchase = dialog(PurchaseDialog.class);
        click(purchase, "copy_order");
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "您的订单已复制！".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 20000);

        assertTrue(PayEndpoints.copiedOrders().containsKey(order.getSerial()));
        assertTrue(purchase.isShowing());
    }

    @Test
    public void rechargeReachesTheGameListener() throws Exception {
        // openMainPayment takes no listener, so the game listener is registered through
        // SnailMiscCallbackListener first.
        SnailMiscCallbackListener.setOnPayProcessListener(listener);
        GameSdkServerUtil.openMainPayment(game);
        SnailMainActivity screen = startedScreen();
        SnailDirectPay.setNextResultForTest(1);
        // Position 1 picks the second platform cell.
        platforms(screen).performItemClick(null, 1, 1);
        SdkTestSupport.await(finished, 5000);

        assertEquals(0, result[0]);
    }

    @Test
    public void webHallPayUnpaidReportsSubmittedButNotPaid() throws Exception {
        final Activity hall = game;
        // snailNetworkHallPay is called from its own thread, which is joined before the wait, so
        // the call has returned before the result is polled.
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                SnailCommplatform.getInstance().snailNetworkHallPay(hall, "player", "role", "hall1", "60", "1", 2,
                        listener);
            }
        });
        bridge.start();
        bridge.join();
        SdkTestSupport.await(finished, 5000);

        assertEquals(-2003, result[0]);
    }

    @Test
    public void cardPayWithAWrongCaptchaFailsAndWithTheRightOnePays() throws Exception {
        PayEndpoints.addCard("1234567890123456", "secret");
        // Uses the same sentinel scheme as result: Integer.MIN_VALUE until paySuccess writes 0 or
        // payFaild writes its error code.
        final int[] card = {Integer.MIN_VALUE};
        SnailCommplatform.getInstance().snailCardPay(game, new TorteTroCardPay("7", "role7"),
                new OnTorteTroCardPayListener() {
                    @Override
                    public void paySuccess() {
                        card[0] = 0;
                    }

                    @Override
                    public void payFaild(int errorCode) {
                        card[0] = errorCode;
                    }
                });
        SnailMainActivity screen = startedScreen();
        ((TextView) screen.findViewById(id("snail_game_card_no_input"))).setText("1234567890123456");
        ((TextView) screen.findViewById(id("snail_game_card_password_input"))).setText("secret");
        Callable<Boolean> cardDone = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card[0] != Integer.MIN_VALUE;
            }
        };

        submitCard(screen, false);
        SdkTestSupport.await(cardDone, 20000);
        assertEquals(-2005, card[0]);
        // The wrong captcha fails with -2005 and leaves the card unused, so the second attempt can
        // still spend it.
        assertNull(PayEndpoints.cardUsedBy("1234567890123456"));

        // Resetting the sentinel makes cardDone wait for the second attempt's own answer.
        card[0] = Integer.MIN_VALUE;
        submitCard(screen, true);
        SdkTestSupport.await(cardDone, 20000);
        assertEquals(0, card[0]);
        // A paid card closes the card screen.
        assertTrue(screen.isFinishing());
    }

    /** Taps pay, waits for the captcha dialog's image, and enters the right or a wrong captcha. */
    private void submitCard(SnailMainActivity screen, boolean right) throws Exception {
        screen.findViewById(id("snail_game_card_topay")).performClick();
        final CaptchaDialog captcha = dialog(CaptchaDialog.class);
        final ImageView image = (ImageView) captcha.findViewById(id("snail_catpcha_dialog_captcha_view"));
        // The answer is looked up by CaptchaLoader.randomId only after the image has appeared in
        // the dialog.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        }, 20000);
        String code = PayEndpoints.captchaFor(CaptchaLoader.randomId);
        ((TextView) captcha.findViewById(id("snail_catpcha_dialog_captcha"))).setText(right ? code : code + "9");
        // Appending 9 makes the wrong answer one character longer, so it never equals the real
        // code.
        click(captcha, "snail_catpcha_dialog_validate");
    }
}
