/*
 * Forwards a click on the bind-mobile screen's back button to the hosting activity's back
 * handling.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class BindMobileBackClickListener implements View.OnClickListener {
    BindMobileBackClickListener(SnailFragmentBindMobile mobile) {
        this.fragment = mobile;
    }

    private SnailFragmentBindMobile fragment;
    public final void onClick(View v) {
        fragment.mainActivity.onBackPressed();
    }
}
