package com.tortetro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.OnLogoutListener;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.standin.AccountEndpoints;
import com.tortetro.standin.PayEndpoints;
import com.tortetro.standin.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** [F] user center, change password, exit confirmation and log-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    private Activity game;
    private String account;
    private String uid;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshServer();
        AccountEndpoints.reset();
        // Set before init so the config the SDK fetches already carries the logout ad item.
        StandInState.setConfigItem(StandInState.EXAMPLE_APP_ID, AccountEndpoints.LOGOUT_AD_ITEM,
                AccountEndpoints.logoutAds(), 1);
        game = SdkTestSupport.gameActivity();
        assertEquals(0, SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY));
        // A new name each run, so registration creates a fresh account.
        account = "f" + System.nanoTime();
        uid = SdkTestSupport.loginAs(game, account, "abcdefg1");
    }

    // ---- the jobs ----

    @Test
    public void userCenterShowsTheAccountAndTheServersBalance() throws Exception {
        PayEndpoints.setBalance(uid, 88);
        final SnailMainActivity screen = userCenter();
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(screen, "usercenter_scrollview").getVisibility() == View.VISIBLE;
            }
        }, 20000);
        assertEquals(account, text(screen, "account_textview"));
        assertEquals("88", text(screen, "snail_account_money"));
        assertEquals(View.GONE, view(screen, "usercenter_progress").getVisibility());
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        SnailMainActivity screen = userCenter();
        click(screen, "snail_user_center_change_pwd");
        type(screen, "snail_user_center_pwd_input_old", "abcdefg1");
        type(screen, "snail_user_center_pwd_input_new", "newpass22");
        type(screen, "snail_user_center_pwd_input_new_again", "newpass22");
        click(screen, "snail_submit");
        awaitToast("密码已经修改，请用新密码登录！");
        // back on the user center, without its spinner
        assertEquals(View.GONE, view(screen, "usercenter_progress").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "usercenter_scrollview").getVisibility());

        // loginAs throws AssertionError when login fails; for the old password that is the
        // expected outcome.
        boolean oldWorks = true;
        try {
            SdkTestSupport.loginAs(game, account, "abcdefg1");
        } catch (AssertionError e) {
            oldWorks = false;
        }
        assertFalse(oldWorks);
        // The same uid with the new password: the account was changed, not replaced.
        assertEquals(uid, SdkTestSupport.loginAs(game, account, "newpass22"));
    }

    @Test
    public void exitConfirmLogsOutAndTellsTheGame() throws Exception {
        final boolean[] told = {false};
        SnailCommplatform.getInstance().setOnLogoutListener(new OnLogoutListener() {
            @Override
            public void result() {
                told[0] = true;
            }
        });
        // Read before log-out, which clears the local session.
        final String identity = new SharedReader().getSessionId();
        SnailMainActivity screen = userCenter();
        assertEquals("注销", text(screen, "snail_user_center_logout"));
        click(screen, "snail_user_center_logout");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(id(screen, "snail_logout_logoutbtn")));

        assertTrue(told[0]);
        assertFalse(new SharedReader().isLoggedIn());
        assertTrue(screen.isFinishing());
        // Local state changes at once; the server session is polled because it may end later.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInState.session(identity) == null;
            }
        }, 20000);
    }

    // ---- the rules ----

    @Test
    public void anExpiredSessionClosesTheUserCenter() throws Exception {
        // Ends the session only on the server; the SDK still holds it locally and learns of it
        // when the user center loads.
        StandInState.endSession(StandInState.session(new SharedReader().getSessionId()));
        final SnailMainActivity screen = userCenter();
        awaitToast("登录状态已失效，请重新登录");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exitDialogShowsTheCachedAdsAndKeepsACurrentCache() throws Exception {
        // Waits until the ad cache holds the configured list, so the dialog reads current ads.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountEndpoints.logoutAds().equals(new SharedReader().getCachedLogoutAds());
            }
        }, 20000);
        SnailCommplatform.getInstance().exitConfirm(game, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) dialog.findViewById(id(game, "snail_logout_viewpager"));
        assertEquals(2, pager.getAdapter().getCount());

        // the same ad list again: the cache is current and stays (a stale one is deleted at once)
        new com.tortetro.mobilesdk.logout.LogoutDataManager().updateLogoutAdCache();
        assertTrue(new File(SdkConfig.getInstance().getContext().getCacheDir(), "logout_ad").exists());

        // an ad opens its page and is counted
        click((View) pager.getAdapter().instantiateItem(pager, 0));
        assertEquals(SnailMainActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountEndpoints.adClicks().contains("http://app.example/ad/0");
            }
        }, 20000);

        // ads that carry no isLocal flag are shown too
        SdkConfig.getInstance().items.get(AccountEndpoints.LOGOUT_AD_ITEM).conf =
                AccountEndpoints.logoutAds().replace(",\"isLocal\":\"0\"", "");
        SnailCommplatform.getInstance().exitConfirm(game, true);
        pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(id(game, "snail_logout_viewpager"));
        assertEquals(2, pager.getAdapter().getCount());
    }

    // ---- helpers ----

    private SnailMainActivity userCenter() {
        // Under Robolectric this only records the intent; the activity is then built from it.
        SnailMainActivity.startUserCenter(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        SnailMainActivity screen = Robolectric.buildActivity(SnailMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static int id(Activity screen, String name) {
        // getIdentifier returns 0 for an unknown name, so a mistyped id finds no view.
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    private static View view(Activity screen, String name) {
        return screen.findViewById(id(screen, name));
    }

    private static String text(Activity screen, String name) {
        return ((TextView) view(screen, name)).getText().toString();
    }

    private static void click(Activity screen, String name) {
        click(view(screen, name));
    }

    private static void click(View v) {
        v.performClick();
        // Idles the main looper so work posted by the click runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly; no key events or focus changes are produced.
     */
    private static void type(Activity screen, String name, String text) {
        ((TextView) view(screen, name)).setText(text);
    }

    private static void awaitToast(final String text) throws Exception {
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared; a matching toast already replaced by another
                // is missed.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 20000);
    }
}
