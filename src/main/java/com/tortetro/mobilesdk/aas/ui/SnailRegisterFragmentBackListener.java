/*
 * Click handler that runs onBackPressed on the bound SnailFragmentRegister's mainActivity field,
 * so any tapped view it is attached to acts like back.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class SnailRegisterFragmentBackListener implements View.OnClickListener {
	private SnailFragmentRegister fragment;

	SnailRegisterFragmentBackListener(SnailFragmentRegister fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.mainActivity.onBackPressed();
	}

}
