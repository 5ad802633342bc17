/*
 * Tests the self-update path. Init must start UpdateService, and the test builds that service from
 * the started intent. The service reports through static fields of UpdateDialog (updateState,
 * updateModel, apkFile), which outlive a single test, so setUp resets them. When a newer version
 * is published, the APK is downloaded, and after login a dialog offers it. Its install button
 * starts an ACTION_VIEW for a package archive. A version that is not newer must stop the service
 * and leave the statics alone. AsyncHttpResponseHandlerParser is also fed raw replies directly.
 */
package com.tortetro.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.tortetro.SdkTestSupport;
import com.tortetro.mobilesdk.OnLoginProcessListener;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.update.AsyncHttpResponseHandlerParser;
import com.tortetro.mobilesdk.update.BaseData;
import com.tortetro.mobilesdk.update.UpdateDialog;
import com.tortetro.mobilesdk.update.UpdateModel;
import com.tortetro.mobilesdk.update.UpdateService;
import com.tortetro.standin.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** [K] self-update: init starts UpdateService, which checks, downloads the APK, and the dialog after login offers it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
    /**
     * The bytes published as the APK; the download test compares the saved file to them byte for
     * byte.
     */
    private static final byte[] APK = "stand-in apk 2.0".getBytes(StandardCharsets.UTF_8);
    private Activity game;
    private String packageName;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshServer();
        // -1 and the nulls below are the values the no-update test expects to stay unchanged.
        // Without this reset, an earlier test's download would leak into later tests.
        UpdateDialog.updateState = -1;
        UpdateDialog.updateModel = null;
        UpdateDialog.apkFile = null;
        // Reports external storage as mounted to the code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Used both to publish the update for this app and to look up dialog view ids.
        packageName = RuntimeEnvironment.getApplication().getPackageName();
        // a device gives every app an icon; Robolectric only the ones set
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName,
                new ColorDrawable(Color.GREEN));
        game = SdkTestSupport.gameActivity();
    }

    /** The service init started, created and running as Android would. */
    private ServiceController<UpdateService> startedUpdateService() throws Exception {
        // init must return 0 and must have started exactly the service checked below.
        assertEquals(0, SdkTestSupport.init(game, StandInState.EXAMPLE_APP_KEY));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the service is created and
        // given onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void newerVersionIsDownloadedAndOfferedAfterLogin() throws Exception {
        // Version code 200 and name "2.0" are published before the service starts, so its first
        // check already sees them.
        StandInState.publishUpdate(packageName, 200, "2.0", "Example", APK);
        startedUpdateService();
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // State 1 is what the test waits for before reading apkFile.
                return UpdateDialog.updateState == 1;
            }
        }, 20000);
        assertArrayEquals(APK, Files.readAllBytes(UpdateDialog.apkFile.toPath()));

        SdkTestSupport.loginAs(game, "updater" + System.nanoTime() % 100000, "abcdefg1");
        // Integer.MIN_VALUE marks "no answer yet", apart from any real login code.
        final int[] login = {Integer.MIN_VALUE};
        SnailCommplatform.getInstance().snailLogin(game, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code) {
                login[0] = code;
            }
        });
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login[0] != Integer.MIN_VALUE;
            }
        }, 20000);
        // The update offer is expected to be the last dialog shown after login.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tips = dialog.findViewById(id("snail_update_tips"));
        // The tips must name the version published above, "2.0".
        assertTrue(tips.getText().toString().contains("2.0"));
        Button install = dialog.findViewById(id("update_update"));
        assertEquals("安装", install.getText().toString());
        install.performClick();
        // Runs the work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // This MIME type is the Android package archive type, which hands the file to the
        // installer.
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    @Test
    public void noNewerVersionStopsTheServiceWithoutAnOffer() throws Exception {
        // Version code 0 with name "0.1" is published, so the service finds no newer version.
        StandInState.publishUpdate(packageName, 0, "0.1", "Example", APK);
        final UpdateService service = startedUpdateService().get();
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This becomes true once the service stops itself.
                return shadowOf(service).isStoppedBySelf();
            }
        }, 20000);
        assertNull(UpdateDialog.updateModel);
        assertEquals(-1, UpdateDialog.updateState);
    }

    /** The parser reads each row by the header's column names; an unreadable reply gives no data. */
    @Test
    public void rowsAreReadByHeaderName() throws Exception {
        // parsed[1] starts non-null, so the later assertNull proves onSuccess ran and gave null,
        // rather than never being called.
        final Object[] parsed = {null, "not parsed"};
        // Columns are mapped by header name, not position. The second row, "1","3.0","0", gives
        // cPatch 1, cVersionName "3.0" and cUpdate 0, the strings read as Integer values.
        String reply = "{\"code\":0,\"list\":{\"header\":[\"cPatch\",\"cVersionName\",\"cUpdate\"],"
                + "\"data\":[[\"0\",\"2.0\",\"1\"],[\"1\",\"3.0\",\"0\"]]}}";
        // Calling onSuccess with status, headers and body feeds the reply in without any network
        // request; the headers are null.
        new AsyncHttpResponseHandlerParser(UpdateModel.class) {
            @Override
            protected void onSuccess(String content, BaseData bd) {
                parsed[0] = bd;
            }

            @Override
            protected void onFailure(int statusCode, String content) {
            }
        }.onSuccess(200, null, reply.getBytes(StandardCharsets.UTF_8));
        BaseData data = (BaseData) parsed[0];
        UpdateModel second = (UpdateModel) data.getListData()[1];
        assertEquals(2, data.getListData().length);
        assertEquals("3.0", second.getcVersionName());
        assertEquals(Integer.valueOf(1), second.getcPatch());
        assertEquals(Integer.valueOf(0), second.getcUpdate());

        // {"code":1} has no list, and the parser must then hand over null data.
        new AsyncHttpResponseHandlerParser(UpdateModel.class) {
            @Override
            protected void onSuccess(String content, BaseData bd) {
                parsed[1] = bd;
            }

            @Override
            protected void onFailure(int statusCode, String content) {
            }
        }.onSuccess(200, null, "{\"code\":1}".getBytes(StandardCharsets.UTF_8));
        assertNull(parsed[1]);
    }

    /**
     * Ids are looked up by name in the app's package; a missing name gives 0 and findViewById
     * returns null.
     */
    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", packageName);
    }
}
