/*
 * Handles a click on the fragment's change button by switching the bind form into unbind mode,
 * which shows the stored number locked.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class BindMobileChangeClickListener implements View.OnClickListener {
    BindMobileChangeClickListener(SnailFragmentBindMobile mobile) {
        this.fragment = mobile;
    }

    private SnailFragmentBindMobile fragment;
    public final void onClick(View v) {
            SnailFragmentBindMobile.enterChangeState(fragment);
    }
}
