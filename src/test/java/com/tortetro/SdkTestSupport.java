package com.tortetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.tortetro.mobilesdk.OnInitCompleteListener;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.standin.StandInServer;
import com.tortetro.standin.StandInState;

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
        SdkConfig.getInstance().items = null;
        SdkConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /** A plain game activity, created and resumed. */
    public static Activity gameActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Inits the SDK with the given app key, as a game does, and returns the init flag. */
    public static int init(Activity activity, String appKey) throws Exception {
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

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
