/*
 * Click handler for the contacts image on the recommend screen. It asks the shared contact cache
 * to load contacts for the host activity and acts on the found flag reported through the callback.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

import com.tortetro.mobilesdk.contact.ContactCache;
import com.tortetro.mobilesdk.contact.SnailQueryContactListener;
import com.tortetro.sdkcore.util.AppUtil;

final class RecommendContactsListener implements View.OnClickListener {
    final SnailRecommendFragment fragment;

    RecommendContactsListener(final SnailRecommendFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void onClick(final View v) {
        ContactCache.getInstance().loadContacts(fragment.mainActivity, new SnailQueryContactListener() {
            @Override
            public final void result(boolean found) {
                // On success the secretary-contacts fragment replaces the current one; otherwise
                // only a toast appears and the screen stays.
                if (found) {
                    fragment.mainActivity.showFragment(SnailSecContactFragment.class);
                } else {
                    AppUtil.showToast("无法获取通讯录信息");
                }
            }
        });
    }
}
