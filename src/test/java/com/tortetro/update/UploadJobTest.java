/*
 * Tests UploadClient's uploads for a logged-in player. setUp starts the SDK and sets the game
 * server to id "7". Each test stores a device key, logs in a new player, calls one upload method
 * and waits for the OnCommitCallback code. The expected codes are 0 when accepted, 1008 when the
 * server has ended the session, and -1001, given at once, before any login.
 */
package com.tortetro.update;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.OnCommitCallback;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.upload.UploadClient;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.standin.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** [K] game-data upload: UploadClient posts signed data for the logged-in player and the game's server. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {
    private Activity game;
    /**
     * MIN_VALUE marks "no answer yet". The array lets the anonymous callback write the code.
     */
    private final int[] code = {Integer.MIN_VALUE};
    private final OnCommitCallback callback = new OnCommitCallback() {
        @Override
        public void result(int c) {
            code[0] = c;
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshServer();
        game = SdkTestSupport.gameActivity();
        SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY);
        SnailCommplatform.getInstance().setServerInfo("7", "山海七区");
    }

    /** Logs a new player in on a device whose key (cImei) is deviceKey. */
    private void loginOnDevice(String deviceKey) throws Exception {
        // The key is stored before loginAs, so the player logs in on a device that already has it.
        new LoginPrefsStore().setEncryptedCode(deviceKey);
        SdkTestSupport.loginAs(game, "uploader" + System.nanoTime() % 100000, "abcdefg1");
    }

    private int awaitCode() throws Exception {
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code[0] != Integer.MIN_VALUE;
            }
        }, 20000);
        return code[0];
    }

    @Test
    public void levelUploadReachesTheServerSigned() throws Exception {
        // This key is 31 characters, over 16, so no padding is used, unlike the short key below.
        loginOnDevice("0123456789abcdef-longer-than-16");
        new UploadClient().snailLevelUpload(30, "Ann", callback);
        assertEquals(0, awaitCode());
    }

    /** A device key under 16 characters is padded with '@' into the AES key of the sign. */
    @Test
    public void shortDeviceKeyIsPaddedForTheSign() throws Exception {
        // "dev7" has 4 characters, so 12 '@' bring it to 16.
        loginOnDevice("dev7");
        new UploadClient().snailCost(600, callback);
        assertEquals(0, awaitCode());
    }

    @Test
    public void sessionTheServerEndedIsRefused() throws Exception {
        loginOnDevice("0123456789abcdef");
        // Only the server's session is ended. The client still holds its session id, and the
        // upload must come back 1008.
        StandInState.endSession(StandInState.session(SdkConfig.getSessionId()));
        new UploadClient().snailRank(3, callback);
        assertEquals(1008, awaitCode());
    }

    @Test
    public void nothingIsSentBeforeLogin() throws Exception {
        new UploadClient().snailFriendNum(12, callback);
        // No wait is needed: before login the callback gets -1001 before snailFriendNum returns.
        assertEquals(-1001, code[0]);
    }
}
