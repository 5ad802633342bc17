package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

/**
 * Click listener that routes a tap to the hosting activity's back handling, as the system back key
 * would.
 */
final class SnailLaunchFragmentBackListener implements View.OnClickListener {
	private SnailLaunchFragment fragment;

	SnailLaunchFragmentBackListener(SnailLaunchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.activity.onBackPressed();
	}

}
