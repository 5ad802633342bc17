/*
 * Click handler that runs onBackPressed on the bound SnailProtocolFragment's activity field, so a
 * tapped view acts like pressing the back key.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class SnailProtocolFragmentBackListener implements View.OnClickListener {
	private SnailProtocolFragment fragment;

	SnailProtocolFragmentBackListener(SnailProtocolFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.activity.onBackPressed();
	}

}
