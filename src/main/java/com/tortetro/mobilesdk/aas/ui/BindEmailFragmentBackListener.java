/*
 * Click handler that runs onBackPressed on the bound SnailFragmentBindEmail's mainActivity field,
 * so a tapped view acts like pressing back.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class BindEmailFragmentBackListener implements View.OnClickListener {
	private SnailFragmentBindEmail fragment;

	BindEmailFragmentBackListener(SnailFragmentBindEmail fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.mainActivity.onBackPressed();
	}

}
