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
        com.tortetro.standin.PayEndpoints.reset();
        StandInState.setConfigItem(StandInState.EXAMPLE_APP_ID, "redpacket", "88", 1);
        NoticeEndpoints.reset();
        GiftEndpoints.reset();
        final Activity game = SdkTestSupport.gameActivity();
        SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY);
        String uid = SdkTestSupport.loginAs(game, "render" + System.nanoTime() % 10000, "abcdefg1");
        android.animation.ValueAnimator.setDurationScale(1f);
        MarqeenFloatManager.setFloatText("欢迎来到新服，首充送大礼！");
        SnailCommplatform.getInstance().showFloatView(true);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v instanceof MarqeenFloatView) {
                System.out.println("MARQ vis=" + v.getVisibility() + " children=" + ((android.view.ViewGroup) v).getChildCount());
                System.out.println("SCALE " + android.animation.ValueAnimator.getDurationScale());
                android.animation.ValueAnimator.setDurationScale(1f);
                for (int i = 1; i <= 8; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    System.out.println("MARQ t=" + i * 500 + " vis=" + v.getVisibility() + " children=" + ((android.view.ViewGroup) v).getChildCount() + " now=" + android.os.SystemClock.uptimeMillis());
                    if (((android.view.ViewGroup) v).getChildCount() > 0) save(v, "marquee_" + i, 480, 0);
                }
                System.out.println("MARQ3 vis=" + v.getVisibility() + " children=" + ((android.view.ViewGroup) v).getChildCount());
                save(v, "marquee3", 480, 0);
            }
        }
        com.tortetro.standin.PayEndpoints.setBalance(uid, 100);
        SnailCommplatform.getInstance().snailPay(game, new com.tortetro.sdkcore.entry.OrderInfo("o" + System.nanoTime(), "1", "gem", 1, 30, "gem"), null);
        SdkTestSupport.await(new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() instanceof com.tortetro.mobilesdk.purchase.PurchaseDialog; }
        }, 20000);
        ShadowDialog.getLatestDialog().findViewById(id("buy_buy")).performClick();
        SdkTestSupport.await(new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() instanceof com.tortetro.mobilesdk.share.ShareRedDialog; }
        }, 20000);
        Dialog red = ShadowDialog.getLatestDialog();
        System.out.println("RED " + red.getWindow().getAttributes().width + "x" + red.getWindow().getAttributes().height);
        save(red.getWindow().getDecorView(), "red", red.getWindow().getAttributes().width, red.getWindow().getAttributes().height);
    }
}
