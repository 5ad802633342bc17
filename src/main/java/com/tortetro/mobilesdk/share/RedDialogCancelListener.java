/*
 * Closes the red-packet share dialog when its cancel button is clicked, which also runs the
 * dialog's dismiss handling.
 */
package com.tortetro.mobilesdk.share;

import android.view.View;

final class RedDialogCancelListener implements View.OnClickListener {
    private ShareRedDialog dialog;
    RedDialogCancelListener(ShareRedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
