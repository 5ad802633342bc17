package com.tortetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.tortetro.mobilesdk.OnInitCompleteListener;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.login.account.AccountLoginRequest;
import com.tortetro.sdkcore.util.Md5Utils;
import com.tortetro.standin.StandInServer;
import com.tortetro.standin.StandInState;
import com.snaillogin.SnailRegisterManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Shared test support: the stand-in server, the SDK's init as a game calls it, and running the main looper.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Starts the stand-in server with a fresh state. */
    public static void freshServer() {
        StandInServer.start();
        StandInState.reset();
        // Clears switches left by an earlier test, so each test sees defaults until init fetches
        // config again.
        SdkConfig.getInstance().items = null;
        SdkConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /** A plain game activity, created and resumed. */
    public static Activity gameActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Inits the SDK with the given app key, as a game does, and returns the init flag. */
    public static int init(Activity activity, String appKey) throws Exception {
        // -1 marks "not called yet"; onComplete replaces it with the real flag.
        final int[] flag = {-1};
        SnailCommplatform.getInstance().init(activity, StandInState.EXAMPLE_APP_ID, appKey, 36,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, new OnInitCompleteListener() {
                    @Override
                    public void onComplete(int f) {
                        flag[0] = f;
                    }
                });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return flag[0] != -1;
            }
        }, 30000);
        return flag[0];
    }

    /**
     * A logged-in player: registers the account with the login SDK stand-in (if it is new) and logs
     * it in through the SDK's account login, as the login screen does, so the session is saved.
     * The game's login listener is not called. Returns the user id.
     */
    public static String loginAs(Activity activity, String account, String password) throws Exception {
        // The registration result is ignored, so an account that already exists just logs in.
        SnailRegisterManager.register(activity, account, password, "36", null);
        final int[] code = {Integer.MIN_VALUE};
        // The password goes as upper-case MD5 hex, the form the account login takes.
        new AccountLoginRequest().loginWithAccount(activity, account, Md5Utils.encrypt(password).toUpperCase(), false,
                new LoginCallbackListener() {
                    @Override
                    public void end(int endState, int errorCode) {
                        code[0] = errorCode;
                    }

                    @Override
                    public void forwardTo() {
                        // forwardTo counts as success, the same as errorCode 0.
                        code[0] = 0;
                    }
                });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code[0] != Integer.MIN_VALUE;
            }
        }, 30000);
        if (code[0] != 0) {
            throw new AssertionError("login of " + account + " failed: " + code[0]);
        }
        return SdkConfig.getLoginUin();
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Callbacks are posted to the main looper, which Robolectric runs only when idled, so
            // each poll drains it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last drain runs tasks queued by the call that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
