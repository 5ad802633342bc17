/*
 * Click handler that runs onBackPressed on the bound SnailFragmentExchange's mainActivity field,
 * so any tapped view it is attached to acts like back.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class SnailExchangeFragmentBackListener implements View.OnClickListener {
	private SnailFragmentExchange fragment;

	SnailExchangeFragmentBackListener(SnailFragmentExchange fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.mainActivity.onBackPressed();
	}

}
