/*
 * Handles the activation check started by VerifyLoginTask. If activation is needed, it closes the
 * progress dialog and shows the activation dialog; otherwise it moves on to role verification and
 * passes the same dialog along, so that step can close it.
 */
package com.tortetro.mobilesdk;

import android.app.ProgressDialog;

import com.tortetro.mobilesdk.aas.ui.DialogSnailActivation;
import com.tortetro.sdkcore.open.OnActiveResultListener;

final class ActivationCheckListener implements OnActiveResultListener {
    private ProgressDialog dialog;
    private VerifyLoginTask parent;

    ActivationCheckListener(VerifyLoginTask outer,
            ProgressDialog progressDialog) {
        this.parent = outer;
        this.dialog = progressDialog;
    }

    @Override
    public final void needActive() {
        this.dialog.dismiss();
        new DialogSnailActivation(this.parent.activity).show();
    }

    @Override
    public final void unwantedActive() {
        this.parent.commplatform.verifyRole(this.parent.activity, this.dialog);
    }
}
