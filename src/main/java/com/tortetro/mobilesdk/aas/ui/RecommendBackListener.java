/*
 * Click handler for the recommend screen's back button; it hands the click to the host activity's
 * back-press handling.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class RecommendBackListener implements View.OnClickListener {
    private SnailRecommendFragment fragment;

    RecommendBackListener(final SnailRecommendFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void onClick(final View v) {
        fragment.mainActivity.onBackPressed();
    }
}
