/*
 * Checks the marquee overlay: a text queued before showFloatView(true) must appear in a view the
 * SDK adds to the game's window manager. The overlay must then hide once the main looper's clock
 * moves 10 s with nothing else queued. The overlay is found among the views the shadow window
 * manager holds, and its text view by resource name.
 */
package com.tortetro.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.views.MarqeenFloatManager;
import com.tortetro.mobilesdk.views.MarqeenFloatView;
import com.tortetro.standin.StandInState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** [J] the float view: showFloatView(true) plays the queued marquee texts over the game. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewJobTest {

    @Test
    public void aQueuedMarqueeTextPlaysWhenTheFloatViewShows() throws Exception {
        // The server is reset and init must succeed before the float view can be shown.
        SdkTestSupport.freshServer();
        Activity game = SdkTestSupport.gameActivity();
        assertEquals(0, SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY));
        MarqeenFloatManager.setFloatText("欢迎来到新服");

        SnailCommplatform.getInstance().showFloatView(true);
        MarqeenFloatView overlay = null;
        // Keeps the last MarqeenFloatView found; if there is none, overlay stays null and the
        // lookup below throws.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v instanceof MarqeenFloatView) {
                overlay = (MarqeenFloatView) v;
            }
        }
        Context app = RuntimeEnvironment.getApplication();
        // The id is looked up by name in the application's resources, since the overlay is not an
        // activity.
        TextView text = (TextView) overlay.findViewById(app.getResources().getIdentifier("snail_marqeen_text", "id",
                app.getPackageName()));
        assertEquals("欢迎来到新服", text.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // once the text has scrolled by, the empty queue hides the overlay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The same overlay object is checked, so the SDK hides it rather than removing it.
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
