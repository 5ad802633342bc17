/*
 * Handles the red-packet dialog's share button by saving the share URL, closing the dialog, then
 * opening the share view.
 */
package com.tortetro.mobilesdk.share;

import android.view.View;

import com.snail.share.SnailShare;
import com.tortetro.sdkcore.entry.SdkConfig;

final class RedDialogShareListener implements View.OnClickListener {
    private ShareRedDialog dialog;
    RedDialogShareListener(ShareRedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The URL is saved first, so it is already set when the share view is shown.
        SdkConfig.getInstance().setShareUrl(dialog.shareUrl);
        dialog.dismiss();
        SnailShare.getInstance().ShowSnailShareView(dialog.activity, dialog.shareInfo);
    }
}
