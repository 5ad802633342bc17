package com.tortetro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.OnLoginProcessListener;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.aas.ui.SnailFragmentLaunch;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.aas.ui.SnailRetrievePwdFragment;
import com.tortetro.sdkcore.aas.model.ResultTable;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.Md5Utils;
import com.tortetro.standin.StandInState;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailRegisterManager;
import com.snaillogin.SnailSDK;
import com.snaillogin.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** [E] one-key (SMS uplink) and IMSI login, random registration, store-account login, retrieve password. */
@RunWith(RobolectricTestRunner.class)
public class LoginPart2Test {
    private TelephonyManager telephony;
    /**
     * Integer.MIN_VALUE means no code has arrived yet; it is a one-element array so the anonymous
     * listener can write to it.
     */
    private final int[] result = {Integer.MIN_VALUE};
    private final OnLoginProcessListener listener = new OnLoginProcessListener() {
        @Override
        public void finishLoginProcess(int code) {
            // Any code, 0 for success included, ends the wait in finished.
            result[0] = code;
        }
    };
    private final Callable<Boolean> finished = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            // The condition SdkTestSupport.await polls: true once the listener has been called at
            // least once.
            return result[0] != Integer.MIN_VALUE;
        }
    };

    @Before
    public void setUp() {
        SdkTestSupport.freshServer();
        // Empties the shared ResultTable instance so nothing from an earlier test is left in it.
        ResultTable.getInstance().clear();
        // AppUtil keeps the first TelephonyManager it gets for the process: give it this test's
        telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Writing the static field directly makes AppUtil read this test's shadow, whose
        // subscriber id the SMS tests set.
        ReflectionHelpers.setStaticField(AppUtil.class, "telephonyManager", telephony);
        // and a device (so a SIM phone number) of its own in the login SDK stand-in
        ReflectionHelpers.setStaticField(CommonUtil.class, "deviceId", null);
    }

    private Activity game(Intent intent) throws Exception {
        // The intent, which may be null, becomes the game's launch intent; the store-login test
        // passes its extras this way.
        Activity game = Robolectric.buildActivity(Activity.class, intent).setup().get();
        assertEquals(0, SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY));
        return game;
    }

    /** snailLogin from the game and the SDK screen it started. */
    private SnailMainActivity snailLogin(Activity game) {
        // snailLogin only asks for the SDK screen; Robolectric does not start it, so the started
        // intent is taken from the game's shadow and the activity is built from it by hand.
        SnailCommplatform.getInstance().snailLogin(game, listener);
        Intent intent = shadowOf(game).getNextStartedActivity();
        SnailMainActivity screen = Robolectric.buildActivity(SnailMainActivity.class, intent).setup().get();
        // Runs work posted to the main thread so the first fragment is on screen before any click.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View view(Activity screen, String id) {
        // getIdentifier returns 0 for an unknown name, so a misspelt id turns up as a
        // NullPointerException in the caller.
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    private static void click(Activity screen, String id) {
        view(screen, id).performClick();
        // Idling after each click lets handlers posted by the click run before the next step or
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike click, this does not idle the main looper.
     */
    private static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    private static Object shown(SnailMainActivity screen) {
        // The fragment in the layout_show container tells the tests which screen the SDK is
        // showing.
        return screen.getSupportFragmentManager().findFragmentById(
                screen.getResources().getIdentifier("layout_show", "id", screen.getPackageName()));
    }

    /** The last code the login SDK stand-in sent to the target. */
    private static String lastCode(String target) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SnailLoginStandIn");
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg, msg.startsWith("code for " + target + ": "));
        // Takes the text after the last space, so "code for X: 123456" gives "123456".
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    private void pressOneKeyLogin(SnailMainActivity screen) {
        // Clicks the agreement text first, then the one-key button.
        click(screen, "snail_agree_text");
        click(screen, "onekey_login_btn");
    }

    @Test
    public void oneKeyLoginSendsTheSmsAndEndsAtTheGameListener() throws Exception {
        // a SIM whose number the server does not know yet
        shadowOf(telephony).setSubscriberId("460001234567890");
        // Cleared so the destination check below reads the SMS this test sends and not one left
        // over.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        SnailMainActivity screen = snailLogin(game(null));
        pressOneKeyLogin(screen);
        // Confirms the dialog the one-key button opens; the SMS is only sent after this click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1069000000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // the poll starts 1.5 s after the SMS
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits up to 20000 ms for the listener's code.
        SdkTestSupport.await(finished, 20000);

        assertEquals(0, result[0]);
        assertTrue(screen.isFinishing());
        // The stored login account must be 139 followed by eight digits, 11 digits in all.
        assertTrue(new SharedReader().getLoginAccount().matches("139\\d{8}"));
    }

    @Test
    public void aSimTheServerKnowsLogsInByImsiWithoutAnSms() throws Exception {
        shadowOf(telephony).setSubscriberId("460001234567890");
        // this SIM sent its one-key SMS on an earlier install
        SnailLoginManager.oneKeyLoginSend(RuntimeEnvironment.getApplication(), "1069000000", null);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        SnailMainActivity screen = snailLogin(game(null));
        pressOneKeyLogin(screen);
        SdkTestSupport.await(finished, 20000);

        assertEquals(0, result[0]);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // The account logged in is the phone number stored for this SIM.
        assertEquals(new SharedReader().getPhoneNumber(), new SharedReader().getLoginAccount());
    }

    @Test
    public void storeAccountLoginKeepsTheStoreAccount() throws Exception {
        // the store app's login, whose account id and login uuid it hands to the game
        final String account = "store" + System.nanoTime() % 1000000;
        SnailRegisterManager.register(RuntimeEnvironment.getApplication(), account, "abcdefg1", "36", null);
        final String[] aid = {null};
        SnailLoginManager.login(RuntimeEnvironment.getApplication(), account,
                Md5Utils.encrypt("abcdefg1").toUpperCase(), true, new SnailSDK.Callback() {
                    @Override
                    public void onCallback(boolean ok, String reply, String[] params, String message) {
                        try {
                            aid[0] = new JSONObject(reply).getString("aid");
                        } catch (Exception e) {
                            // A reply without an aid fails the test from inside the callback.
                            throw new AssertionError(e);
                        }
                    }
                });
        // Runs any main-thread work left by the login before aid and the login UUID are read.
        shadowOf(Looper.getMainLooper()).idle();
        String storeUuid = SnailSDK.getLoginUUID();
        // Logs out after saving the UUID, so the game starts with only what the intent carries.
        SnailLoginManager.logout(RuntimeEnvironment.getApplication(), null);
        // The extras carry a boolean flag, the store's account id, the saved UUID and the account
        // name for the SDK screen to read.
        Intent fromStore = new Intent().putExtra("o_k", true).putExtra("a_i", aid[0])
                .putExtra("ca_u", storeUuid).putExtra("alias", account);

        SnailMainActivity screen = snailLogin(game(fromStore));
        click(screen, "btn_storelogin");
        SdkTestSupport.await(finished, 20000);

        assertEquals(0, result[0]);
        // The stored account id must be the aid the store login returned.
        assertEquals(aid[0], new SharedReader().getAccountId());
    }

    @Test
    public void passwordResetLetsTheNewPasswordLogInAndAWrongCodeIsRefused() throws Exception {
        // For a non-negative nanoTime, 10000000 plus a value below 90000000 gives exactly eight
        // digits, e.g. a remainder of 5 gives 13810000005.
        String phone = "138" + (10000000 + System.nanoTime() % 90000000);
        SnailRegisterManager.oneKeyRegister(RuntimeEnvironment.getApplication(), phone, "36", null);
        Activity game = game(null);
        SnailMainActivity screen = snailLogin(game);
        click(screen, "forgetpwd_button");
        type(screen, "snail_resetpwd_account", phone);
        click(screen, "snail_resetpwd_getcode");
        // The countdown view only shows once the code request is accepted.
        assertEquals(View.VISIBLE, view(screen, "snail_resetpwd_getcode_timer").getVisibility());
        String code = lastCode(phone);
        type(screen, "snail_resetpwd_pwd", "newpass12");
        type(screen, "snail_resetpwd_pwdagain", "newpass12");

        // Picks a code that is sure to differ from the real one.
        type(screen, "snail_resetpwd_checkcode", code.equals("000000") ? "111111" : "000000");
        click(screen, "snail_resetpwd_ok");
        assertEquals("重置密码失败", ShadowToast.getTextOfLatestToast());
        // A refused reset leaves the retrieve-password fragment on screen.
        assertTrue(shown(screen) instanceof SnailRetrievePwdFragment);

        type(screen, "snail_resetpwd_checkcode", code);
        click(screen, "snail_resetpwd_ok");
        assertEquals("密码已经重置，请用新密码登录！", ShadowToast.getTextOfLatestToast());
        // A successful reset goes back to the launch fragment; loginAs then checks that the new
        // password works.
        assertTrue(shown(screen) instanceof SnailFragmentLaunch);
        SdkTestSupport.loginAs(game, phone, "newpass12");
    }

    @Test
    public void aFailedCodeRequestGivesTheButtonBackAtOnce() throws Exception {
        // An account made by plain registration, with no phone bound, so the code request must
        // fail.
        String account = "nophone" + System.nanoTime() % 1000000;
        SnailRegisterManager.register(RuntimeEnvironment.getApplication(), account, "abcdefg1", "36", null);
        SnailMainActivity screen = snailLogin(game(null));
        click(screen, "forgetpwd_button");
        type(screen, "snail_resetpwd_account", account);
        click(screen, "snail_resetpwd_getcode");

        assertEquals("您的账号尚未绑定手机！", ShadowToast.getTextOfLatestToast());
        // After the failure the get-code button is shown again at once and the countdown stays
        // hidden.
        assertEquals(View.VISIBLE, view(screen, "snail_resetpwd_getcode").getVisibility());
        assertEquals(View.GONE, view(screen, "snail_resetpwd_getcode_timer").getVisibility());
    }
}
