/*
 * Click handler for the send button: it passes the selected friends, the shown recommendation text
 * and the host activity to the shared SMS sender, or shows a toast when nobody is selected.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;
import android.widget.TextView;

import com.tortetro.mobilesdk.contact.TeamSmsSender;
import com.tortetro.sdkcore.util.AppUtil;

final class RecommendSendListener implements View.OnClickListener {
    private TextView textView;
    private SnailRecommendFragment fragment;

    RecommendSendListener(SnailRecommendFragment fragment, TextView textView) {
        super();
        this.fragment = fragment;
        this.textView = textView;
    }

    public final void onClick(final View v) {
        if ((fragment.friends == null) || (fragment.friends.size() < 1)) {
            AppUtil.showToast("还未选择联系人");
        } else {
            // The text is read at click time, so the value set during setup is the one sent.
            TeamSmsSender.getInstance().sendSms(fragment.friends, textView.getText().toString(), fragment.mainActivity);
        }
    }
}
