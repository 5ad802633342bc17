/*
 * Checks whether a newer build of the host app is available and records the outcome for
 * UpdateDialog. The body's "list" object holds a "header" array of column names and a "data" array
 * of rows. Each row becomes an UpdateModel, and the first row whose package matches the service's
 * package is stored on both the service and UpdateDialog's static field. After that, the APK at
 * the service's apkPath decides between state 0 (download) and state 1 (install). When no update
 * applies, a parse step throws, or the request fails, the service is stopped instead.
 */
package com.tortetro.mobilesdk.update;

import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

final class UpdateCheckHandler extends AsyncHttpResponseHandler {
    /**
     * Shared with UpdateService: packageName and apkPath are read, updateModel is written, and
     * stopSelfService ends every path that offers no update.
     */
    private UpdateService service;

    UpdateCheckHandler(UpdateService service) {
        this.service = service;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        try {
            JSONArray headerJA;
            HashMap<String, Integer> headerHMSI;
            JSONArray dataJA;
            JSONArray modelJA;
            File apkFile;
            // A null body makes this constructor throw, which the catch below turns into stopping
            // the service.
            String content = new String(responseBody, "UTF-8");
            LogUtil.d("UpdateService", content);
            JSONObject jsonObject = new JSONObject(content);
            headerJA = jsonObject.getJSONObject("list").getJSONArray("header");
            headerHMSI = new HashMap<String, Integer>();
            // Builds the column-name-to-index map that goes with every row to createFromJonArray;
            // e.g. header ["a","b"] gives a→0, b→1, and a repeated name keeps its later index
            // because put overwrites.
            for (int i = 0; i < headerJA.length(); i++) {
                headerHMSI.put(headerJA.getString(i), i);
            }

            dataJA = jsonObject.getJSONObject("list").getJSONArray("data");
            for (int i = 0; i < dataJA.length(); i++) {
                modelJA = dataJA.getJSONArray(i);
                UpdateModel updateModel = UpdateModel.createFromJonArray(modelJA,
                        headerHMSI);
                // The first match wins and break skips later rows; when nothing matches,
                // service.updateModel keeps whatever value it already held.
                if (this.service.packageName.equals(updateModel.getcPackage())) {
                    this.service.updateModel = updateModel;

                    // Copied to the static so showUpdateDialog can read it later without a
                    // reference to this handler or the service.
                    UpdateDialog.updateModel = service.updateModel;
                    break;
                }
            }

            apkFile = new File(this.service.apkPath);
            if (this.service.updateModel != null
                    && this.service.updateModel.getcUpdate() == 1) {
                // A leftover file whose MD5 differs, for example a partial download, fails this
                // check and falls to state 0, so the user is offered a download rather than an
                // install of a bad file.
                if (apkFile.exists()
                        && UpdateService.getFileMd5(apkFile).equals(this.service.updateModel.getcMd5())) {
                    UpdateDialog.updateState = 1;
                    UpdateDialog.apkFile = apkFile;
                } else {
                    UpdateDialog.updateState = 0;
                }
            } else {
                // No applicable update, so a cached APK from an earlier run is removed before the
                // service stops.
                if (apkFile.exists())
                    apkFile.delete();
                this.service.stopSelfService();
            }
        } catch (Exception e) {
            // Bad JSON, a missing "list"/"header"/"data" key or a hashing error all land here; the
            // dialog statics are not reset.
            e.printStackTrace();
            this.service.stopSelfService();
        }
    }

    @Override
    public final void onFailure(int statusCode,
                                          Header[] headers,
                                          byte[] responseBody,
                                          Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        // An HTTP failure leaves the dialog state untouched, so no prompt appears unless an
        // earlier check set one.
        this.service.stopSelfService();
    }
}
