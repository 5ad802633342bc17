/*
 * Shows a cancelable spinner dialog and starts login verification, either through the activation
 * check or directly through role verification; the dialog is handed on so the later step can close
 * it.
 */
package com.tortetro.mobilesdk;

import android.app.Activity;
import android.app.ProgressDialog;

import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.entry.SdkConfig;

final class VerifyLoginTask implements Runnable {

    final Activity activity;

    final SnailCommplatform commplatform;

    VerifyLoginTask(SnailCommplatform commplatform,
            Activity activity) {
        this.commplatform = commplatform;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ProgressDialog progressDialog = new ProgressDialog(this.activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setTitle("正在验证信息...");
        progressDialog.show();
        // With activation enabled, ActivationCheckListener decides whether to show activation or
        // continue to verifyRole.
        if (SdkConfig.getInstance().isActivationEnabled())
            SdkServerUtil.getActiveState(new ActivationCheckListener(this,
                    progressDialog));
        else
            this.commplatform.verifyRole(this.activity, progressDialog);
    }
}
