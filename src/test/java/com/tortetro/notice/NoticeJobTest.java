package com.tortetro.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.standin.NoticeEndpoints;
import com.tortetro.standin.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** [J] notices: SnailMainActivity.startNotice shows the server's notices; details, awards, close. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobTest {
    /**
     * Appended to account names so accounts made in one run stay different even if the nanoTime
     * remainder repeats.
     */
    private static int nextAccount;
    private Activity game;
    private String uid;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshServer();
        NoticeEndpoints.reset();
        game = SdkTestSupport.gameActivity();
        assertEquals(0, SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY));
        uid = SdkTestSupport.loginAs(game, "reader" + System.nanoTime() % 100000 + (nextAccount++), "abcdefg1");
    }

    private static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static String text(View row, String name) {
        return ((TextView) row.findViewById(id(name))).getText().toString();
    }

    /** Opens the notice screen and waits for its list. */
    private ExpandableListView openNotices() throws Exception {
        // startNotice only records the intent on the game's shadow; the activity is built from it
        // by hand.
        SnailMainActivity.startNotice(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        SnailMainActivity screen = Robolectric.buildActivity(SnailMainActivity.class, intent).setup().get();
        final ExpandableListView list = (ExpandableListView) screen.findViewById(id("snail_expand_list"));
        // The list only becomes visible once the notices have loaded, so visibility is the signal
        // to wait for.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        }, 20000);
        return list;
    }

    @Test
    public void noticeListShowsTheServersNoticesAndADetailOpens() throws Exception {
        final NoticeEndpoints.Notice plain = NoticeEndpoints.addNotice(StandInState.EXAMPLE_APP_ID, "停服维护",
                "<p>今晚 2 点维护</p>", "");
        final NoticeEndpoints.Notice gift = NoticeEndpoints.addNotice(StandInState.EXAMPLE_APP_ID, "新春礼包",
                "<p>领取兑换码</p>", "2");

        final ExpandableListView list = openNotices();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("停服维护", text(adapter.getGroupView(0, false, null, list), "title"));
        // trim drops whitespace around the text rendered from the notice's HTML body, so only the
        // paragraph's words are compared.
        assertEquals("今晚 2 点维护", text(adapter.getChildView(0, 0, true, null, list), "notice_text").trim());

        // opening a notice tells the server it was read
        adapter.getGroupView(0, true, null, list);
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NoticeEndpoints.isRead(uid, plain.id);
            }
        }, 20000);

        // the award button claims the code, and the row then offers it for copying
        adapter.getChildView(1, 0, true, null, list).findViewById(id("btn_get")).performClick();
        // A final copy so the anonymous Callable can use the adapter.
        final ExpandableListAdapter a = adapter;
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll rebuilds the child row, whose tip changes once the claim's answer has
                // arrived.
                return text(a.getChildView(1, 0, true, null, list), "useTip").startsWith("复制密钥");
            }
        }, 20000);
        assertEquals("复制密钥：NOTICE" + gift.id + "-" + uid, text(adapter.getChildView(1, 0, true, null, list), "useTip"));

        // back asks for the unread count and closes the screen
        final SnailMainActivity screen = (SnailMainActivity) list.getContext();
        screen.onBackPressed();
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        }, 20000);
    }

    @Test
    public void readNoticesComeAfterUnreadOnes() throws Exception {
        final NoticeEndpoints.Notice one = NoticeEndpoints.addNotice(StandInState.EXAMPLE_APP_ID, "一", "<p>1</p>", "");
        NoticeEndpoints.addNotice(StandInState.EXAMPLE_APP_ID, "二", "<p>2</p>", "");
        NoticeEndpoints.addNotice(StandInState.EXAMPLE_APP_ID, "三", "<p>3</p>", "");
        ExpandableListView list = openNotices();
        // Expanding group 0 opens notice one, which marks it as read on the server.
        list.getExpandableListAdapter().getGroupView(0, true, null, list);
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NoticeEndpoints.isRead(uid, one.id);
            }
        }, 20000);

        // Opening again loads the list anew: the read notice must come last, with the unread ones
        // keeping their order ahead of it.
        list = openNotices();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("二", text(adapter.getGroupView(0, false, null, list), "title"));
        assertEquals("三", text(adapter.getGroupView(1, false, null, list), "title"));
        assertEquals("一", text(adapter.getGroupView(2, false, null, list), "title"));
    }
}
