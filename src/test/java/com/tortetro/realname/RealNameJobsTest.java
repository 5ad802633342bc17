/*
 * Exercises the real-name and anti-addiction forms from the game's side under Robolectric. The
 * cases are a form filled and sent, an empty id number refused, a form opened while logged out,
 * and the flow with its espauth switch off. Setup turns espauth on, initialises the SDK and logs
 * in a fresh account. Each test starts a flow, takes the SnailMainActivity intent it starts from
 * the game, builds that screen and drives its fields by resource name. Listener callbacks are
 * recorded as strings in heard, so one toString comparison checks both which callbacks came and
 * their order.
 */
package com.tortetro.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.snaillogin.SnailSDK;
import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.antiaddiction.AntiAddictionManager;
import com.tortetro.mobilesdk.open.OnAntiAddictionListener;
import com.tortetro.mobilesdk.open.OnRealNameListener;
import com.tortetro.mobilesdk.realname.RealNameFlow;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedWriter;
import com.tortetro.sdkcore.open.PayProcessListener;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.standin.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RealNameJobsTest {

    private Activity game;
    private String account;
    /** What the listeners heard, e.g. "onAuthentication", "onFailure 4 msg". */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshServer();
        // espauth with status 1 switches the form on; espauthOffClosesAtOnce removes it again.
        StandInState.setConfigItem(StandInState.EXAMPLE_APP_ID, "espauth", "", 1);
        game = SdkTestSupport.gameActivity();
        SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY);
        // nanoTime gives each test a new account name.
        account = "rn" + System.nanoTime();
        SdkTestSupport.loginAs(game, account, "abcdefg1");
    }

    @Test
    public void uncertifiedPlayerFillsTheFormAndTheListenerHears() throws Exception {
        final List<Integer> payResults = new ArrayList<>();
        // Records any pay result so the test can show that the real-name flow sends none.
        ProcessListenerHolder.setPayProcessListener(new PayProcessListener() {
            @Override
            public void finishPayProcess(int result) {
                payResults.add(result);
            }
        });
        RealNameFlow.showRealName(game, false, realNameListener());
        // Cancelling the "communicating" progress is no pay cancel.
        ShadowDialog.getLatestDialog().cancel();
        ActivityController<SnailMainActivity> screen = nextScreen();
        SnailMainActivity form = screen.get();

        form.onBackPressed();
        assertFalse("back is blocked until the form was sent", form.isFinishing());

        fill(form, "snail_certification", "张三", "110101199001011234", "13900000000");
        click(form, "snail_certification_auth");
        // Sending the form records the real name for the logged-in account id in the login SDK.
        assertTrue(SnailSDK.hasRealName(new SharedReader().getAccountId()));
        assertEquals(View.VISIBLE, view(form, "certification_ok_layout").getVisibility());

        // Once the form has been sent, back is no longer blocked and closes the form.
        form.onBackPressed();
        assertTrue(form.isFinishing());
        // Running pause, stop and destroy before the check means heard also covers whatever the
        // screen does as it closes; only onAuthentication is expected.
        screen.pause().stop().destroy();
        assertEquals("[onAuthentication]", heard.toString());
        assertTrue(payResults.isEmpty());
    }

    @Test
    public void emptyIdNumberIsRefusedOnTheForm() throws Exception {
        RealNameFlow.showRealName(game, false, realNameListener());
        SnailMainActivity form = nextScreen().get();

        fill(form, "snail_certification", "张三", "", "13900000000");
        click(form, "snail_certification_auth");
        // An empty id number is refused with a toast whose text equals the id field's hint.
        // Nothing is stored and no callback is heard.
        assertEquals(((EditText) view(form, "snail_certification_input_identity")).getHint().toString(),
                ShadowToast.getTextOfLatestToast());
        assertFalse(SnailSDK.hasRealName(new SharedReader().getAccountId()));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void formOfALoggedOutPlayerClosesItself() throws Exception {
        // Clearing the session logs the player out before the flow starts.
        new SharedWriter().clearSession();
        RealNameFlow.showRealName(game, false, realNameListener());
        ActivityController<SnailMainActivity> screen = nextScreen();
        // The form finishes during its own setup, before any input.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void espauthOffClosesAtOnce() {
        // With espauth gone from the loaded items, the flow reports onClose at once and starts no
        // screen.
        SdkConfig.getInstance().items.remove("espauth");
        RealNameFlow.showRealName(game, false, realNameListener());
        assertEquals("[onClose]", heard.toString());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void unverifiedPlayerGetsTheAntiAddictionFormAndAnAdultPasses() throws Exception {
        AntiAddictionManager.showAntiAddiction(game, account, false,
                new OnAntiAddictionListener() {
                    @Override
                    public void onSuccess() {
                        heard.add("onSuccess");
                    }

                    @Override
                    public void onFailure(int errcode, String msg) {
                        heard.add("onFailure " + errcode + " " + msg);
                    }
                });
        SnailMainActivity form = nextScreen().get();
        form.onBackPressed();
        assertFalse(form.isFinishing());

        // The same sample name, id number and phone used in the real-name test pass here, and
        // success also closes the form.
        fill(form, "snail_antiaddiction", "张三", "110101199001011234", "13900000000");
        click(form, "snail_antiaddiction_auth");
        assertEquals("[onSuccess]", heard.toString());
        assertTrue(form.isFinishing());
    }

    /**
     * Each callback appends its name to heard in call order, and onFailure appends its code as
     * well.
     */
    private OnRealNameListener realNameListener() {
        return new OnRealNameListener() {
            @Override
            public void onSuccess() {
                heard.add("onSuccess");
            }

            @Override
            public void onAuthentication() {
                heard.add("onAuthentication");
            }

            @Override
            public void onClose() {
                heard.add("onClose");
            }

            @Override
            public void onFailure(int code) {
                heard.add("onFailure " + code);
            }
        };
    }

    /** Waits for the screen the flow opens from the game and brings it up. */
    private ActivityController<SnailMainActivity> nextScreen() throws Exception {
        // A one-element array lets the polling callable hand out the intent.
        // getNextStartedActivity consumes it, so each call sees only newly started screens.
        final Intent[] next = new Intent[1];
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(game).getNextStartedActivity();
                // A callback heard before any screen opens trips this assertion, and its message
                // carries what was heard.
                assertTrue("no screen opened, heard " + heard, heard.isEmpty());
                return next[0] != null;
            }
        }, 20000);
        // setup brings the screen to its resumed state. The controller is returned so callers can
        // finish its lifecycle themselves.
        return Robolectric.buildActivity(SnailMainActivity.class, next[0]).setup();
    }

    /** The form's name, id number and phone fields: prefix + _input_realname etc. */
    private static void fill(Activity form, String prefix, String name, String id, String phone) {
        ((EditText) view(form, prefix + "_input_realname")).setText(name);
        ((EditText) view(form, prefix + "_input_identity")).setText(id);
        ((EditText) view(form, prefix.equals("snail_certification") ? "snail_certification_phoneno"
                : prefix + "_input_phoneno")).setText(phone);
    }

    /** Clicks and lets the login SDK stand-in's answer arrive. */
    private static void click(Activity form, String id) {
        view(form, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View view(Activity form, String name) {
        // Resolves the id by name through AppUtil and fails with that name when the layout lacks
        // the view, instead of a later NullPointerException.
        View v = form.findViewById(AppUtil.getResId(form, name, "id"));
        assertNotNull(name, v);
        return v;
    }
}
