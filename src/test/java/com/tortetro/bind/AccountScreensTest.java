package com.tortetro.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.contact.TeamSmsSender;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.standin.BindEndpoints;
import com.tortetro.standin.StandInState;
import com.snaillogin.SnailLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** [G] account screens opened from the user center: bind phone/email, recommend, exchange; customer service. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The host activity that every SDK screen in these tests is started from, and that
     * SdkTestSupport initialises and logs in.
     */
    private Activity game;
    private String uid;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshServer();
        // Config items are set before init so the config that init loads carries them. The service
        // phone is checked on the contact screen's call button.
        StandInState.setConfigItem(StandInState.EXAMPLE_APP_ID, "exchange", "ex-param", 1);
        StandInState.setConfigItem(StandInState.EXAMPLE_APP_ID, "servicephone", "4000000000", 1);
        game = SdkTestSupport.gameActivity();
        // Init must complete with 0 before any user-center screen is opened. A wrong app key gives
        // 1.
        assertEquals(0, SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY));
        // A nanoTime account name gives each test its own player on the shared server. The uid is
        // checked against what feedback and exchange record.
        uid = SdkTestSupport.loginAs(game, "g" + System.nanoTime(), "abcdefg1");
        // the device's SMS service, which SmsManager.divideMessage asks for the subscription
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", ReflectionHelpers.createNullProxy(ISms.class));
    }

    /** Lets the code countdowns run out and drops the SMS sender: both are static and outlive the screens. */
    @After
    public void tearDown() {
        // The extra 2 s past the countdown makes sure its last tick has run before the static SMS
        // state below is reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SdkConfig.getInstance().getCodeCountdownSeconds() + 2));
        // Clears the null ISms proxy set in setUp so it does not stay in the static field after
        // this test.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", null);
        TeamSmsSender.getInstance().release();
    }

    // ---- the jobs ----

    @Test
    public void phoneIsBoundAndShownBound() throws Exception {
        SnailMainActivity screen = userCenter("snail_user_center_bind_mobile");
        String phone = newPhone();
        // After a successful bind the screen switches from the to-bind form to the bound layout,
        // whose tips name the phone.
        bindWithCode(screen, phone);
        assertShown(screen, "snail_user_center_bindedshow_lloyout");
        assertTrue(text(screen, "snail_user_center_binded_show_tips").contains(phone));
    }

    @Test
    public void rebindVerifiesTheOldPhoneThenBindsTheNew() throws Exception {
        SnailMainActivity screen = userCenter("snail_user_center_bind_mobile");
        String old = newPhone();
        bindWithCode(screen, old);
        // Changing the bind first asks for the old phone. The form comes back pre-filled with it
        // and must be verified by a code sent to that number.
        click(screen, "snail_user_center_changebind_submit");
        assertEquals(old, text(screen, "snail_user_center_tobind_account"));
        click(screen, "snail_user_center_tobind_account_getcode");
        type(screen, "snail_user_center_tobind_account_code", lastCode(old));
        click(screen, "snail_user_center_unbind_tobind_submit");
        // now the form for the new phone
        assertEquals("", text(screen, "snail_user_center_tobind_account"));
        String phone = newPhone();
        bindWithCode(screen, phone);
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());

        // Reopening the row shows what the server now holds, not what the old screen remembers.
        screen = userCenter("snail_user_center_bind_mobile");
        assertTrue(text(screen, "snail_user_center_binded_show_tips").contains(phone));
    }

    @Test
    public void emailIsBound() throws Exception {
        SnailMainActivity screen = userCenter("snail_user_center_bind_email");
        assertShown(screen, "snail_user_center_tobind_lloyout");
        // A unique address per run, so an address bound by an earlier run never clashes.
        String email = "p" + System.nanoTime() + "@mail.example";
        bindWithCode(screen, email);
        assertShown(screen, "snail_user_center_bindedshow_lloyout");
        // The tips text is matched exactly, label included.
        assertEquals("绑定的邮箱 : " + email, text(screen, "snail_user_center_binded_show_tips"));
    }

    @Test
    public void smsGoesToTwoChosenContacts() throws Exception {
        // The provider returns rows as given, so they are listed in sort order, by initial L, T,
        // Z. The list's first-letter headers at 0 and 2 are checked against that.
        Contacts.rows = new String[][] {{"李四", "13900000002"}, {"Tom", "13900000003"}, {"张三", "13900000001"}};
        // Registers the provider under the contacts authority before the screen queries it, which
        // happens when img_secfri is tapped.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        SnailMainActivity screen = userCenter("snail_user_center_recommend");
        click(screen, "img_secfri");
        ListView list = (ListView) view(screen, "list_contact");
        // The ListView builds its child rows only on layout. Without this, getChildAt returns
        // null.
        layout(screen);
        assertEquals(3, list.getCount());
        assertEquals("L", text(list.getChildAt(0), "text_first_letter"));
        assertEquals("Z", text(list.getChildAt(2), "text_first_letter"));
        // Rows 0 and 2 pick 李四 (…0002) and 张三 (…0001). The sends are expected in that order.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        click(screen, "btn_confirm");
        layout(screen);
        assertEquals(2, ((GridView) view(screen, "gridview_friend")).getCount());

        // Only the first SMS goes out at once. The next is sent only after the previous one's sent
        // intent reports RESULT_OK.
        click(screen, "btn_send_sms");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertEquals("13900000002", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(text(screen, "text_recommend"), sms.getLastSentTextMessageParams().getText());
        // Fires the first message's sent intent as if the radio succeeded, then idles so the
        // screen sends to the second contact.
        sms.getLastSentTextMessageParams().getSentIntent().send(screen, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13900000001", sms.getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void smsSkipsAContactWithoutNumberAndSendsALongTextInParts() throws Exception {
        // The first contact has no number and the second a blank name. Only the second may be sent
        // to.
        Contacts.rows = new String[][] {{"李四", null}, {"  ", "13900000003"}};
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        SnailMainActivity screen = userCenter("snail_user_center_recommend");
        click(screen, "img_secfri");
        // The screen must close the contacts cursor it read.
        assertTrue(Contacts.last.isClosed());
        ListView list = (ListView) view(screen, "list_contact");
        layout(screen);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(screen, "btn_confirm");
        // Four copies of a 20-character Chinese sentence make 80 characters. That is over the 70 a
        // single non-GSM SMS holds, so the text must go out as a multipart message.
        String text = new String(new char[4]).replace("\0", "我在玩一款好玩的游戏，快来和我一起玩吧！");
        type(screen, "text_recommend", text);
        click(screen, "btn_send_sms");
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("13900000003", sms.getDestinationAddress());
        // The parts, joined, must give back the typed text unchanged.
        assertEquals(text, String.join("", sms.getParts()));
        // The last part's sent intent carries the callback, and its intent must be addressed to
        // the app's own package.
        PendingIntent sent = sms.getSentIntents().get(sms.getParts().size() - 1);
        assertEquals(screen.getPackageName(), shadowOf(sent).getSavedIntent().getPackage());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        // The contact screen is opened straight from the game, not through a user-center row.
        SnailMainActivity.startContact(game);
        SnailMainActivity screen = started(game);
        assertEquals("4000000000", text(screen, "snail_userc_contact_callbtn"));
        type(screen, "snail_userc_contact_editTxt1", "充值没有到账");
        type(screen, "snail_userc_contact_editTxt2", "qq 10000");
        click(screen, "snail_userc_contact_submit");
        // The feedback reply arrives off the main thread, so the toast is polled for rather than
        // read once.
        awaitToast("您的问题已反馈成功");
        BindEndpoints.Feedback last = lastFeedback();
        assertEquals(uid, last.userId);
        assertEquals("充值没有到账", last.text);
        assertEquals("qq 10000", last.contact);
        // A successful submit closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exchangeCodeIsRedeemedOnce() throws Exception {
        String code = "EX" + System.nanoTime();
        // A fresh code with password pw1 on the server, so no earlier run has used it.
        BindEndpoints.addExchangeCode(code, "pw1");
        SnailMainActivity screen = userCenter("snail_user_center_exchange");
        type(screen, "snail_userc_exchange_editTxt", code);
        type(screen, "snail_userc_exchangepwd_editTxt", "pw1");
        click(screen, "snail_userc_exchange_submit");
        awaitToast("兑换成功");
        assertEquals(uid, BindEndpoints.redeemedBy(code));

        // A second redeem of the same code, from a fresh screen by the same player, must fail:
        // codes are single-use.
        screen = userCenter("snail_user_center_exchange");
        type(screen, "snail_userc_exchange_editTxt", code);
        type(screen, "snail_userc_exchangepwd_editTxt", "pw1");
        click(screen, "snail_userc_exchange_submit");
        awaitToast("兑换失败");
    }

    // ---- the rules ----

    @Test
    public void badPhoneNumberGetsNoCode() throws Exception {
        SnailMainActivity screen = userCenter("snail_user_center_bind_mobile");
        // Ten digits, one short of the 11 that newPhone builds, so the format check refuses it.
        type(screen, "snail_user_center_tobind_account", "1390000000");
        click(screen, "snail_user_center_tobind_account_getcode");
        assertEquals("您输入的手机号码格式不正确！", ShadowToast.getTextOfLatestToast());
        // No code is requested, so the button stays up and no countdown starts.
        assertShown(screen, "snail_user_center_tobind_account_getcode");
    }

    @Test
    public void badEmailGetsNoCode() throws Exception {
        SnailMainActivity screen = userCenter("snail_user_center_bind_email");
        // Unlike the accepted addresses ending in @mail.example, this domain has no dot part.
        type(screen, "snail_user_center_tobind_account", "p@mail");
        click(screen, "snail_user_center_tobind_account_getcode");
        assertEquals("您输入的邮箱格式不正确！", ShadowToast.getTextOfLatestToast());
        assertShown(screen, "snail_user_center_tobind_account_getcode");
    }

    @Test
    public void codeButtonComesBackWhenTheCountdownEnds() throws Exception {
        int seconds = SdkConfig.getInstance().getCodeCountdownSeconds();
        SnailMainActivity screen = userCenter("snail_user_center_bind_mobile");
        type(screen, "snail_user_center_tobind_account", newPhone());
        click(screen, "snail_user_center_tobind_account_getcode");
        // At 2 s before the end, the countdown is still running. For example, with 60 s this idles
        // 58 s, then 3 more make 61 s, past the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds - 2));
        assertEquals(View.GONE, view(screen, "snail_user_center_tobind_account_getcode").getVisibility());
        assertShown(screen, "snail_user_center_tobind_account_getcode_timer");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertShown(screen, "snail_user_center_tobind_account_getcode");
    }

    @Test
    public void wrongCodeTakesTheSpinnerDown() throws Exception {
        SnailMainActivity screen = userCenter("snail_user_center_bind_mobile");
        String phone = newPhone();
        type(screen, "snail_user_center_tobind_account", phone);
        click(screen, "snail_user_center_tobind_account_getcode");
        // Picks a code certain to differ from the one sent.
        type(screen, "snail_user_center_tobind_account_code", "000000".equals(lastCode(phone)) ? "111111" : "000000");
        click(screen, "snail_user_center_unbind_tobind_submit");
        assertEquals("手机验证失败", ShadowToast.getTextOfLatestToast());
        // A failed verify must hide the progress spinner and leave the form in place for another
        // try.
        assertEquals(View.GONE, view(screen, "bindaccount_progress").getVisibility());
        assertShown(screen, "snail_user_center_tobind_lloyout");
    }

    @Test
    public void failedQueryTakesTheSpinnerDown() throws Exception {
        // the login SDK no longer knows the player, so the bound-phone query fails
        SnailLoginManager.logout(game, null);
        SnailMainActivity screen = userCenter("snail_user_center_bind_mobile");
        // A failed query shows the network toast and still takes the spinner down.
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(screen, "bindaccount_progress").getVisibility());
    }

    // ---- helpers ----

    /** Opens the user center from the game and taps one of its rows. */
    private SnailMainActivity userCenter(String row) throws Exception {
        SnailMainActivity.startUserCenter(game);
        SnailMainActivity screen = started(game);
        click(screen, row);
        return screen;
    }

    private static SnailMainActivity started(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // read only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        SnailMainActivity screen = Robolectric.buildActivity(SnailMainActivity.class, intent).setup().get();
        // Runs the work that setup posted, such as fragment transactions, before the screen's
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Asks for a code for the phone or email, types the code it got and submits. */
    private static void bindWithCode(Activity screen, String target) {
        type(screen, "snail_user_center_tobind_account", target);
        // The click idles the main looper, so the code is in the log by the time lastCode reads
        // it.
        click(screen, "snail_user_center_tobind_account_getcode");
        type(screen, "snail_user_center_tobind_account_code", lastCode(target));
        click(screen, "snail_user_center_unbind_tobind_submit");
    }

    /** The last code the login SDK stand-in "sent" to the target (it logs it). */
    private static String lastCode(String target) {
        // Keeps the last match, because the same target can be sent several codes. In a rebind,
        // the old phone gets one to bind and one to verify.
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SnailLoginStandIn")) {
            if (item.msg.startsWith("code for " + target + ": ")) {
                // The code is the text after the last space of "code for <target>: <code>".
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        assertNotNull("no code sent to " + target, code);
        return code;
    }

    private static String newPhone() {
        // 138 plus eight zero-padded digits makes an 11-digit number. For example, 123456789012 %
        // 100000000 = 56789012 gives 13856789012.
        return "138" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    private static BindEndpoints.Feedback lastFeedback() {
        List<BindEndpoints.Feedback> all = BindEndpoints.feedbacks();
        // Fails if the server recorded no feedback at all, rather than throwing on get(-1).
        assertFalse(all.isEmpty());
        return all.get(all.size() - 1);
    }

    private static void awaitToast(final String text) throws Exception {
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 20000);
    }

    /**
     * Robolectric does not lay out windows by itself. An exact 480×1600 pass makes list and grid
     * views create their rows, and 1600 is tall enough for all three contacts.
     */
    private static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    private static View view(Activity screen, String id) {
        // Ids are looked up by name at run time. A missing id fails with its name as the message.
        View v = screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
        assertNotNull(id, v);
        return v;
    }

    private static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /**
     * Unlike the screen variant, this does not assert: a missing id in the row throws a
     * NullPointerException.
     */
    private static String text(View row, String id) {
        return ((TextView) row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName())))
                .getText().toString();
    }

    private static void assertShown(Activity screen, String id) {
        assertEquals(id, View.VISIBLE, view(screen, id).getVisibility());
    }

    private static void click(Activity screen, String id) {
        // Idles after the click so handlers the click posted have run before the test asserts.
        view(screen, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    /** The host's contacts provider: the phone rows {name, number} a test gives it, in sort_key order. */
    public static class Contacts extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. Tests set the rows
         * before buildContentProvider, and the default is no rows.
         */
        static String[][] rows = new String[0][];
        /**
         * The cursor last handed out, so a test can check that the screen closed it.
         */
        static Cursor last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the requested projection. Selection and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            int id = 1;
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME:
                        // sort_key gets the display name.
                        case "sort_key":
                            values[i] = row[0];
                            break;
                        case ContactsContract.CommonDataKinds.Phone.NUMBER:
                            values[i] = row[1];
                            break;
                        default:
                            // Any other column, such as an id column, gets the row's running
                            // number, starting at 1.
                            values[i] = id;
                    }
                }
                cursor.addRow(values);
                id++;
            }
            last = cursor;
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
