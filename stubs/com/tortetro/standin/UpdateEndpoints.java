/*
 * Stand-in for the game's servers, for tests and the example: the self-update check
 * (UpdateService.requestPatchUpdate) and the APK file it names. Published versions live in StandInState.
 */
package com.tortetro.standin;

import com.tortetro.standin.StandInServer.Request;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public final class UpdateEndpoints {
    public static final String PATCH_LIST = "/store/platform/app/patch/list";
    /** The APK of a package is served at APK_DIR + package + ".apk" on api.update.example. */
    public static final String APK_DIR = "/store/platform/app/file/";

    /** Column names of the app/patch/list table, as UpdateModel.createFromJonArray reads them. */
    public static final String[] PATCH_HEADER = {"sAppName", "cVersionName", "iVersionCode", "cPackage", "cDownloadUrl",
            "iSize", "cMd5", "cUpdate", "cPatch"};

    private UpdateEndpoints() {
    }

    static void register() {
        StandInServer.on(PATCH_LIST, UpdateEndpoints::patchList);
    }

    /**
     * POST https://api.update.example/store/platform/app/patch/list (cPackages, iVersioncodes,
     * iPlatformId, cAppType): code 0 and list{header, data} with one row (cUpdate 1, cPatch 0: full
     * download) when a version above iVersioncodes is published for the package, else no rows.
     */
    static String patchList(Request r) throws Exception {
        String pkg = r.param("cPackages", "");
        StandInState.Update update = StandInState.update(pkg);
        List<String[]> rows = new ArrayList<>();
        if (update != null && update.versionCode > r.intParam("iVersioncodes", Integer.MAX_VALUE)) {
            final byte[] apk = update.apk;
            String path = APK_DIR + pkg + ".apk";
            StandInServer.on(path, a -> {
                a.contentType("application/vnd.android.package-archive");
                a.replyBytes(apk);
                return null;
            });
            rows.add(new String[] {update.appName, update.versionName, String.valueOf(update.versionCode), pkg,
                    "https://api.update.example" + path, String.valueOf(apk.length), md5(apk), "1", "0"});
        }
        return StandInServer.put(StandInServer.reply(0), "list", StandInServer.table(PATCH_HEADER, rows)).toString();
    }

    /** Lower-case hex MD5, as Md5Utils.md5OfFile gives it. */
    static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
