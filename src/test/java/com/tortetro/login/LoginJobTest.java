package com.tortetro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.OnLoginProcessListener;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.aas.ui.DialogSnailActivation;
import com.tortetro.mobilesdk.aas.ui.SnailFragmentChooseRole;
import com.tortetro.mobilesdk.aas.ui.SnailFragmentLogin;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.model.ResultTable;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.SdkSettings;
import com.tortetro.standin.StandInState;
import com.snaillogin.SnailRegisterManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** [D] login: snailLogin through the SDK's screens to the game's OnLoginProcessListener. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * Appended to the nanoTime part so two accounts made in one run never share a name.
     */
    private static int nextAccount;
    private Activity game;
    /**
     * MIN_VALUE marks "listener not called yet", since 0 is a real result.
     */
    private final int[] result = {Integer.MIN_VALUE};
    private final OnLoginProcessListener listener = new OnLoginProcessListener() {
        @Override
        public void finishLoginProcess(int code) {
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
        // ResultTable is a singleton that outlives a test. Clearing it drops role rows a previous
        // test left.
        ResultTable.getInstance().clear();
        game = SdkTestSupport.gameActivity();
        assertEquals(0, SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY));
    }

    private static String newAccount() {
        // For example, a remainder of 4217 with counter 3 gives "player42173".
        return "player" + System.nanoTime() % 100000 + (nextAccount++);
    }

    /** The SDK screen that snailLogin (or the flow behind it) started from the game. */
    private SnailMainActivity startedScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        SnailMainActivity screen = Robolectric.buildActivity(SnailMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View view(Activity screen, String id) {
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    private static Object shown(SnailMainActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(
                screen.getResources().getIdentifier("layout_show", "id", screen.getPackageName()));
    }

    private static void click(Activity screen, String id) {
        view(screen, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    private SnailMainActivity openLoginScreen() {
        SnailCommplatform.getInstance().snailLogin(game, listener);
        SnailMainActivity screen = startedScreen(game);
        // The agreement is ticked before the account-login entry is pressed.
        click(screen, "snail_agree_text");
        click(screen, "common_login_btn");
        return screen;
    }

    @Test
    public void registerThenLogIn() throws Exception {
        SnailMainActivity screen = openLoginScreen();
        click(screen, "register_button");
        String account = newAccount();
        type(screen, "account_input", account);
        type(screen, "password_input", "abcdefg1");
        type(screen, "repassword_input", "abcdefg1");
        click(screen, "register_button");
        // the new account logs in 2.5 s after registering
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SdkTestSupport.await(finished, 20000);

        // 0 is the success code handed to the game's listener.
        assertEquals(0, result[0]);
        assertTrue(screen.isFinishing());
        assertEquals(account, new SharedReader().getLoginAccount());
        assertFalse(SdkConfig.getLoginUin().isEmpty());
        assertFalse(SdkConfig.getSessionId().isEmpty());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreenThenTheRightOneLogsInTheOnlyRole() throws Exception {
        String account = newAccount();
        // Logging out after creating the account forces snailLogin to show the login screen
        // instead of resuming the saved session.
        String uid = SdkTestSupport.loginAs(game, account, "abcdefg1");
        StandInState.setRoles(uid, new StandInState.Role("9001", "first"));
        SdkServerUtil.logout();

        SnailMainActivity screen = openLoginScreen();
        type(screen, "account_input", account);
        type(screen, "password_input", "wrongpass1");
        click(screen, "login_button");

        // A wrong password must not reach the game's listener.
        assertEquals(Integer.MIN_VALUE, result[0]);
        assertTrue(shown(screen) instanceof SnailFragmentLogin);
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());

        type(screen, "password_input", "abcdefg1");
        click(screen, "login_button");
        SdkTestSupport.await(finished, 20000);
        assertEquals(0, result[0]);
        // With a single role no role screen is shown. That role's id is saved as the real-auth
        // user.
        assertEquals("9001", new SharedReader().getRealAuthUser());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void playerWithSeveralRolesPicksOne() throws Exception {
        String uid = SdkTestSupport.loginAs(game, newAccount(), "abcdefg1");
        StandInState.setRoles(uid, new StandInState.Role("9001", "first"), new StandInState.Role("9002", "second"));

        SnailCommplatform.getInstance().snailLogin(game, listener);
        // With a saved session, the role screen is started only after the server replies, so the
        // test waits for it to appear.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        }, 20000);
        SnailMainActivity screen = startedScreen(game);
        assertTrue(shown(screen) instanceof SnailFragmentChooseRole);
        ((ViewGroup) view(screen, "snail_horizontal_listview")).getChildAt(1).performClick();
        click(screen, "login_btn");
        SdkTestSupport.await(finished, 20000);

        assertEquals(0, result[0]);
        assertEquals("9002", new SharedReader().getRealAuthUser());
    }

    @Test
    public void savedSessionLogsInWithoutAScreen() throws Exception {
        String uid = SdkTestSupport.loginAs(game, newAccount(), "abcdefg1");

        SnailCommplatform.getInstance().snailLogin(game, listener);
        SdkTestSupport.await(finished, 20000);

        assertEquals(0, result[0]);
        assertEquals(uid, SdkConfig.getLoginUin());
        // A saved session with no roles to choose from logs in without starting any screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void changeAccountFromAPlayerWithARoleToOneWithout() throws Exception {
        String uid = SdkTestSupport.loginAs(game, newAccount(), "abcdefg1");
        StandInState.setRoles(uid, new StandInState.Role("9001", "first"));
        SnailCommplatform.getInstance().snailLogin(game, listener);
        SdkTestSupport.await(finished, 20000);
        assertEquals("9001", new SharedReader().getRealAuthUser());

        String other = newAccount();
        // Registering another account brings up a dialog in the game. Its positive button leads to
        // a new login screen.
        SnailRegisterManager.register(game, other, "abcdefg1", "36", null);
        // Reset so the await below waits for the second login rather than the first.
        result[0] = Integer.MIN_VALUE;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SnailMainActivity screen = startedScreen(game);
        click(screen, "snail_agree_text");
        click(screen, "common_login_btn");
        type(screen, "account_input", other);
        type(screen, "password_input", "abcdefg1");
        click(screen, "login_button");
        SdkTestSupport.await(finished, 20000);

        assertEquals(0, result[0]);
        assertEquals(other, new SharedReader().getLoginAccount());
    }

    @Test
    public void savedPasswordPlaceholderLogsIn() throws Exception {
        String account = newAccount();
        SdkTestSupport.loginAs(game, account, "abcdefg1");
        SdkServerUtil.logout();

        SnailMainActivity screen = openLoginScreen();
        type(screen, "account_input", account);
        String shown = ((TextView) view(screen, "password_input")).getText().toString();
        // The password field is pre-filled with a placeholder of savedPasswordLength characters.
        // Logging in with it must use the saved password.
        assertEquals(SdkSettings.savedPasswordLength, shown.length());
        click(screen, "login_button");
        SdkTestSupport.await(finished, 20000);

        assertEquals(0, result[0]);
    }

    @Test
    public void roleTableMapsHeaderNamesToRowValues() throws Exception {
        ResultTable table = ResultTable.getInstance();
        assertNull(table.getTable());
        // The first array holds rows and the second the header names. Each row value is keyed by
        // the header at its position.
        table.parseTable(new JSONArray("[[\"11\",\"1\",\"mage\",\"east\",\"Ann\",\"0\"],[\"12\",\"0\",\"\",\"\",\"\",\"0\"]]"),
                new JSONArray("[\"nRoleUserId\",\"cRoleType\",\"sProfession\",\"sArea\",\"sRoleName\",\"cStatus\"]"));
        HashMap<String, String>[] rows = table.getTable();
        assertEquals(2, rows.length);
        assertEquals("Ann", rows[0].get("sRoleName"));
        assertEquals("0", rows[1].get("cRoleType"));
        table.clear();
        assertNull(table.getTable());
    }

    @Test
    public void activationWithoutAServerUrlOpensTheVendorPageOverHttps() {
        // An empty activation URL makes the dialog fall back to the fixed https page.
        SdkConfig.getInstance().setActiveUrl("");
        DialogSnailActivation dialog = new DialogSnailActivation(game);
        WebView web = (WebView) dialog.findViewById(game.getResources().getIdentifier("webview", "id", game.getPackageName()));
        assertEquals("https://app.vendor.example", shadowOf(web).getLastLoadedUrl());
    }
}
