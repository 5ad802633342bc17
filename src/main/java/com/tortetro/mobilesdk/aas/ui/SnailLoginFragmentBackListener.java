/*
 * Click handler that runs onBackPressed on the bound SnailFragmentLogin's mainActivity field, so a
 * tapped view acts like pressing back.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class SnailLoginFragmentBackListener implements View.OnClickListener {
	private SnailFragmentLogin fragment;

	SnailLoginFragmentBackListener(SnailFragmentLogin fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.mainActivity.onBackPressed();
	}

}
