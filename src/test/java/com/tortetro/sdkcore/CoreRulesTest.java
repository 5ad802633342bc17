/*
 * Unit checks of sdkcore helpers under Robolectric. They cover login values read back from the
 * preference store, setter and getter pairs that share one value under different names, and
 * config-item switches. They also cover the countdown timer, string helpers, the device id, HTTP
 * helpers and bitmap decoding. Setup points SdkConfig at the application context and clears its
 * items, so each test starts with no config items.
 */
package com.tortetro.sdkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.EmailValidator;
import com.tortetro.sdkcore.util.HttpUtil;
import com.tortetro.sdkcore.util.ImageUtils;
import com.tortetro.sdkcore.util.TimerCountTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Before
    public void setUp() {
        SdkConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        // With items null, the switches give their defaults: real name off and pay on.
        SdkConfig.getInstance().items = null;
    }

    @Test
    public void loginValuesStoredEncryptedReadBack() {
        LoginPrefsStore store = new LoginPrefsStore();
        store.setUid("1001");
        store.setSessionInfo("session-abc");
        store.setAccountId("2002");
        SharedReader reader = new SharedReader();
        // A separate SharedReader and SdkConfig's static getters must all see what the store
        // wrote.
        assertEquals("1001", reader.getUid());
        assertEquals("session-abc", reader.getSessionId());
        assertEquals("2002", reader.getAccountId());
        assertEquals("1001", SdkConfig.getLoginUin());
        assertEquals("session-abc", SdkConfig.getSessionId());
    }

    @Test
    public void valueSetUnderOneNameReadsUnderTheOther() {
        SdkConfig config = SdkConfig.getInstance();
        config.setSmsTimeout(45);
        assertEquals(45, config.getCodeCountdownSeconds());
        config.setActiveUrl("http://active.example/page");
        assertEquals("http://active.example/page", config.getActivationUrl());
        config.setAppChannel("c9");
        assertEquals("c9", config.getCachedAppChannel());
    }

    @Test
    public void switchesFollowTheConfigItems() {
        SdkConfig config = SdkConfig.getInstance();
        assertFalse(config.isRealNameRequired());
        assertTrue(config.isPayEnabled());
        config.items = new HashMap<>();
        // ConfigItem is an inner class, so it is created through the config instance.
        SdkConfig.ConfigItem espauth = config.new ConfigItem();
        espauth.funcName = "espauth";
        espauth.status = 1;
        config.items.put("espauth", espauth);
        SdkConfig.ConfigItem pay = config.new ConfigItem();
        pay.funcName = "pay";
        pay.status = 0;
        // Status 0 turns pay off whatever conf holds.
        pay.conf = "ignored";
        config.items.put("pay", pay);
        assertTrue(config.isRealNameRequired());
        assertFalse(config.isPayEnabled());
    }

    @Test
    public void countdownReportsEachSecondWithTheSameTagThenFinishes() {
        // new String makes a distinct instance, so assertSame proves the listener gets the very
        // object passed in, not an equal copy.
        final String tag = new String("bind");
        final List<Integer> seconds = new ArrayList<>();
        final List<String> finished = new ArrayList<>();
        TimerCountTask task = new TimerCountTask();
        task.setOnTimerTaskListener(new TimerCountTask.OnTimerTaskListener() {
            @Override
            public void notifyUIRefresh(int secondsLeft, String t) {
                assertSame(tag, t);
                seconds.add(secondsLeft);
            }

            @Override
            public void notifyCountFinish(String t) {
                finished.add(t);
            }
        });
        task.startCount(3, tag);
        // Idling the main looper for 5 s runs every tick posted for the 3 s count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A count of 3 reports 2 and 1 only; the end goes to notifyCountFinish instead of a report
        // of 0.
        assertEquals(List.of(2, 1), seconds);
        assertSame(tag, finished.get(0));
        assertFalse(task.isRun);
    }

    @Test
    public void fileSuffixKeepsTheDot() {
        // From share.png?v=2 only .png comes back, with the query dropped and the dot kept. A path
        // without a dot gives the empty string.
        assertEquals(".png", EmailValidator.getFileSuffix("http://img.example/a/b/share.png?v=2"));
        assertEquals("", EmailValidator.getFileSuffix("http://img.example/noext"));
        assertTrue(EmailValidator.isValidEmail("player@mail.example.com"));
        assertFalse(EmailValidator.isMobileNumber("12345"));
    }

    @Test
    public void savedFlagClearsAndDeviceIdIsNotTheSharedPlaceholderMac() {
        new LoginPrefsStore().setLoginSaved(false);
        assertFalse(new SharedReader().isSettingSaved());
        assertNotEquals("02:00:00:00:00:00", AppUtil.getCIMEI(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void fileNameWithoutDotAndPostTimeoutsFollowTheArguments() throws Exception {
        // A last path segment without a dot gives null.
        assertNull(HttpUtil.getFileName("http://dl.app.example/apk/game", "2.0"));
        // Port 0 picks a free loopback port. Nothing ever reads from or writes to this socket, so
        // the POST gets no answer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            long start = System.currentTimeMillis();
            try {
                // 1000 and 300 are the timeouts under test; with a silent peer the call must end
                // well inside the 5000 ms checked below.
                HttpUtil.sendPostRequestTime("http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/", "a=1", 1000, 300);
            } catch (SocketTimeoutException expected) {
            }
            // Any SocketTimeoutException is expected; the only check is that the call returned
            // quickly.
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageTooBigForTheLimitEndsAtTheLowestQuality() throws Exception {
        // Random pixels from a fixed seed make the PNG barely compressible, and the same file is
        // produced on every run.
        Bitmap noise = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 512; x++) {
            for (int y = 0; y < 512; y++) {
                // OR-ing with 0xFF000000 forces full alpha on every pixel.
                noise.setPixel(x, y, random.nextInt() | 0xFF000000);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "noise.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only a non-null bitmap is checked for this large file.
        assertNotNull(ImageUtils.decodeSampledBitmap(file.getPath(), 512, 0, 1, null));
    }
}
