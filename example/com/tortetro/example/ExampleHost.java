/*
 * Drives the example game end to end inside one Robolectric test. run() prepares the device,
 * builds the game activity and then the SDK screen that the game started, and advances both
 * through loop(), which idles the main looper and sleeps briefly so the SDK's own threads get real
 * time to work. Progress is read from the game's initFlag and loginResult fields, and each wait
 * polls them between loops until a 30-second deadline. The helpers find SDK views by resource
 * name, type by setting text directly, and render views to PNG files.
 */
package com.tortetro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The host's part, played by Robolectric: starts the stand-in server, grants the manifest's permissions as a user
 * would, gives the device its memory figures, launches the example game, runs the main looper until the SDK's screen
 * is up, prints its texts and saves PNGs of the memory window and the first SDK screen under target/screens/; then
 * plays a player who registers a new account and prints the login result that the game's listener receives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Reads every permission the app's manifest requests and grants them all through the
        // shadow application, so the SDK's permission checks find them granted before the game
        // starts.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB of total memory and 3L << 29 is 1.5 GiB available; the device's
        // ActivityManager then reports these figures.
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 30000;
        // Waits for the init listener to replace the -1 in initFlag; without the deadline, an init
        // that never completes would hang the test.
        while (game.initFlag == -1 && System.currentTimeMillis() < deadline) {
            loop();
        }
        System.out.println("init result: " + game.initFlag);
        // Reads the window manager's private list of attached root views. Any root other than the
        // game's decor view is a window the SDK added, and each such window is written to
        // memory-window.png.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : windows) {
            if (window != game.getWindow().getDecorView()) {
                save(window, "memory-window.png");
            }
        }

        // Robolectric only records the intent the game started, so this is null when nothing was
        // started, for example when init did not report the normal flag and login never ran.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            System.out.println("no SDK screen was started; login result: " + game.loginResult);
            return;
        }
        // Builds the recorded activity by its class name with the same intent, so the screen
        // receives the SDK's extras.
        Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        // Fifty loops with 20 ms sleeps give the screen at least one second of real time to finish
        // its startup work.
        for (int i = 0; i < 50; i++) {
            loop();
        }
        System.out.println("SDK screen " + screen.getClass().getSimpleName() + " shows:");
        printTexts(screen.getWindow().getDecorView());
        save(screen.getWindow().getDecorView(), "first-sdk-screen.png");

        // a player agrees to the terms, opens account login, registers a new account and is logged in with it
        click(screen, "snail_agree_text");
        click(screen, "common_login_btn");
        click(screen, "register_button");
        // The account name takes the last five digits of the clock, so a clock ending in 12345
        // gives player12345, which varies from run to run.
        type(screen, "account_input", "player" + System.currentTimeMillis() % 100000);
        type(screen, "password_input", "abcdefg1");
        type(screen, "repassword_input", "abcdefg1");
        save(screen.getWindow().getDecorView(), "register-screen.png");
        click(screen, "register_button");
        deadline = System.currentTimeMillis() + 30000;
        // idleFor advances the looper clock by 500 ms on each pass, so delayed messages posted by
        // the SDK also run while the test waits for the login listener.
        while (game.loginResult == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        System.out.println("login result: " + game.loginResult + ", user id " + SdkConfig.getLoginUin()
                + ", session " + SdkConfig.getSessionId());
    }

    /**
     * Resolves the view id from its resource name in the screen's package at run time.
     */
    private static View view(Activity screen, String id) {
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    private static void click(Activity screen, String id) throws InterruptedException {
        // performClick runs the click listener synchronously; the loop that follows lets work it
        // posted to the main looper run before the next step.
        view(screen, id).performClick();
        loop();
    }

    /**
     * Sets the text directly, without key events, so only listeners that react to text changes see
     * it.
     */
    private static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    private static void loop() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so recursion stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, String name) throws Exception {
        // A window that was never laid out has zero size, which Bitmap.createBitmap rejects, so it
        // is first measured at most 480 by 800 pixels and laid out at the origin.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The screens.dir system property overrides the output directory; mkdirs also creates
        // missing parent directories.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(dir, name).getPath());
    }
}
