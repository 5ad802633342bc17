/*
 * Click handler that runs onBackPressed on the bound SnailFragmentContact's mainActivity field, so
 * a tapped view acts like pressing back.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class SnailContactFragmentBackListener implements View.OnClickListener {
	private SnailFragmentContact fragment;

	SnailContactFragmentBackListener(SnailFragmentContact fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.mainActivity.onBackPressed();
	}

}
