package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class SnailFragmentBindMobile$3 implements View.OnClickListener {
    SnailFragmentBindMobile$3(SnailFragmentBindMobile mobile) {
        this.fragment = mobile;
    }

    private SnailFragmentBindMobile fragment;
    /**
     * Switches to the step that confirms the currently bound phone.
     */
    public final void onClick(View v) {
            SnailFragmentBindMobile.enterChangeState(fragment);
    }
}
