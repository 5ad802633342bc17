/*
 * Click handler that runs onBackPressed on the bound SnailFragmentBindMobile's mainActivity field,
 * so a tapped view acts like pressing back.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class BindMobileFragmentBackListener implements View.OnClickListener {
	private SnailFragmentBindMobile fragment;

	BindMobileFragmentBackListener(SnailFragmentBindMobile fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.mainActivity.onBackPressed();
	}

}
