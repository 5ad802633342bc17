package com.tortetro.notice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.giftpacks.GiftPackManager;
import com.tortetro.mobilesdk.views.MarqeenFloatManager;
import com.tortetro.mobilesdk.views.MarqeenFloatView;
import com.tortetro.standin.GiftEndpoints;
import com.tortetro.standin.NoticeEndpoints;
import com.tortetro.standin.StandInState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class RenderTmpTest {
    static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    static void save(View v, String name, int w, int h) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                h > 0 ? View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFDDDDDD);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/j-render/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    @Test
    public void render() throws Exception {
        SdkTestSupport.freshServer();
        NoticeEndpoints.reset();
        GiftEndpoints.reset();
        final Activity game = SdkTestSupport.gameActivity();
        SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY);
        SdkTestSupport.loginAs(game, "render" + System.nanoTime() % 10000, "abcdefg1");
        NoticeEndpoints.addNotice(StandInState.EXAMPLE_APP_ID, "停服维护公告", "<p>今晚 2 点维护，<a href=\"http://x.example\">详情</a></p>", "");
        NoticeEndpoints.addNotice(StandInState.EXAMPLE_APP_ID, "新春礼包", "<p>领取兑换码</p>", "2");
        SnailMainActivity.startNotice(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        SnailMainActivity screen = Robolectric.buildActivity(SnailMainActivity.class, intent).setup().get();
        final ExpandableListView list = (ExpandableListView) screen.findViewById(id("snail_expand_list"));
        SdkTestSupport.await(new Callable<Boolean>() {
            public Boolean call() { return list.getVisibility() == View.VISIBLE; }
        }, 20000);
        list.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        save(screen.getWindow().getDecorView(), "notice", 480, 800);

        PackageInfo store = new PackageInfo();
        store.packageName = "com.tortetro.cjg";
        shadowOf(game.getPackageManager()).installPackage(store);
        GiftEndpoints.Pack pack = GiftEndpoints.addPack(StandInState.EXAMPLE_APP_ID, "示例游戏");
        pack.addGift(501, "新手礼包");
        pack.addGift(502, "豪华礼包");
        pack.popupInterval = 0;
        pack.images.add(new String[] {GiftEndpoints.GIFT_AD_URL, "http://x.example", "0"});
        GiftPackManager.getInstance().setGiftId(StandInState.EXAMPLE_APP_ID);
        SdkTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                GiftPackManager.getInstance().showGiftDialog(game);
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(id("snail_gift_list")) != null;
            }
        }, 20000);
        Dialog gd = ShadowDialog.getLatestDialog();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        save(gd.getWindow().getDecorView(), "gift", 360, 0);
        ListView gifts = (ListView) gd.findViewById(id("snail_gift_list"));
        gifts.getAdapter().getView(0, null, gifts).findViewById(id("snail_get_gift")).performClick();
        SdkTestSupport.await(new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() != gd; }
        }, 20000);
        save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "giftcode", 344, 0);

        MarqeenFloatManager.setFloatText("欢迎来到新服，首充送大礼！");
        SnailCommplatform.getInstance().showFloatView(true);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v instanceof MarqeenFloatView) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                save(v, "marquee", 480, 0);
            }
        }
    }
}
