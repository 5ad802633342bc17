/*
 * Click handler that runs onBackPressed on the bound SnailFragmentStoreAccountLogin's mainActivity
 * field, so a tapped view it is attached to acts like back.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class SnailStoreLoginFragmentBackListener implements View.OnClickListener {
	private SnailFragmentStoreAccountLogin fragment;

	SnailStoreLoginFragmentBackListener(SnailFragmentStoreAccountLogin fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.mainActivity.onBackPressed();
	}

}
