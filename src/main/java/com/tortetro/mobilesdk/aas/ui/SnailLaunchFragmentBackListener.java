/*
 * Click handler that runs onBackPressed on the bound SnailFragmentLaunch's mainActivity field, so
 * a tapped view acts like pressing back.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class SnailLaunchFragmentBackListener implements View.OnClickListener {
	private SnailFragmentLaunch fragment;

	SnailLaunchFragmentBackListener(SnailFragmentLaunch fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.mainActivity.onBackPressed();
	}

}
