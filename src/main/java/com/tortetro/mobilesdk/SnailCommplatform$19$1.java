package com.tortetro.mobilesdk;

import android.app.ProgressDialog;

import com.tortetro.mobilesdk.aas.ui.DialogSnailActivation;
import com.tortetro.sdkcore.open.OnActiveResultListener;

final class SnailCommplatform$19$1 implements OnActiveResultListener {
    private ProgressDialog dialog;
    private SnailCommplatform$19 parent;

    SnailCommplatform$19$1(SnailCommplatform$19 outer,
            ProgressDialog progressDialog) {
        this.parent = outer;
        this.dialog = progressDialog;
    }

    @Override
    public final void needActive() {
        this.dialog.dismiss();
        DialogSnailActivation activation;
        (activation = new DialogSnailActivation(this.parent.activity))
                .show();
    }

    @Override
    public final void unwantedActive() {
        this.parent.commplatform.verifyRole(this.parent.activity, this.dialog);
    }
}
