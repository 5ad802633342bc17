package com.tortetro.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.tortetro.SdkTestSupport;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.standin.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitJobTest {

    @Before
    public void setUp() {
        SdkTestSupport.freshServer();
    }

    @Test
    public void goodAppKeyCompletesWithConfigItemsAndCountdown() throws Exception {
        // An espauth item, even with an empty value, has to turn on the real-name requirement.
        StandInState.setConfigItem(StandInState.EXAMPLE_APP_ID, "espauth", "", 1);
        // The app's smsTimeout, loaded at init, becomes the code countdown length.
        StandInState.app(StandInState.EXAMPLE_APP_ID).smsTimeout = 90;
        Activity game = SdkTestSupport.gameActivity();
        assertEquals(0, SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY));
        // INIT_STATE is 1 once init has succeeded.
        assertEquals(1, SdkServerUtil.INIT_STATE);
        assertNotNull(SdkConfig.getInstance().items.get("espauth"));
        assertEquals(true, SdkConfig.getInstance().isRealNameRequired());
        assertEquals(90, SdkConfig.getInstance().getCodeCountdownSeconds());
    }

    @Test
    public void wrongAppKeyCompletesWithForceClose() throws Exception {
        Activity game = SdkTestSupport.gameActivity();
        // A wrong app key still completes init, but with 1 instead of 0.
        assertEquals(1, SdkTestSupport.init(game, "not-the-key"));
    }
}
