/*
 * Receives the login result from the core SDK and picks the next step from the role table: one
 * role leads to a role identity lookup, several open role selection, and none falls back to the
 * default game login.
 */
package com.tortetro.mobilesdk;

import android.app.Activity;
import android.app.ProgressDialog;

import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.model.ResultTable;

import java.util.HashMap;

final class VerifyRoleCallback implements LoginCallbackListener {

    final Activity activity;

    final ProgressDialog proDialog;

    VerifyRoleCallback(ProgressDialog proDialog, Activity activity) {
        this.proDialog = proDialog;
        this.activity = activity;
    }

    @Override
    public final void forwardTo() {
        HashMap<String, String>[] roleTables = ResultTable.getInstance().getTable();
        if ((roleTables != null) && (roleTables.length > 0)) {
            // Only the single-role path keeps the dialog open; RoleIdentityCallback closes it when
            // the lookup returns.
            if (roleTables.length == 1) {
                SdkServerUtil.getRoleIdentity(
                        roleTables[0].get("nRoleUserId"),
                        new RoleIdentityCallback(this));
            } else {
                this.proDialog.dismiss();
                SnailMainActivity.startChooseRole(this.activity);
            }
        } else {
            this.proDialog.dismiss();
            SdkServerUtil.gameLoginDefault(this.activity);
        }
    }

    @Override
    public final void end(int result, int errorCode) {
        // errorCode, not result, is passed on, so an errorCode of 0 takes the successful-login
        // path in finishLoginProcess.
        this.proDialog.dismiss();
        SnailMiscCallbackListener.finishLoginProcess(this.activity, errorCode);
    }
}
