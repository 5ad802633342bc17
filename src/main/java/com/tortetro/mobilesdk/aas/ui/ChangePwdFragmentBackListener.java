/*
 * Click handler that runs onBackPressed on the bound SnailFragmentChangePwd's mainActivity field,
 * so a tapped view acts like pressing back.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class ChangePwdFragmentBackListener implements View.OnClickListener {
	private SnailFragmentChangePwd fragment;

	ChangePwdFragmentBackListener(SnailFragmentChangePwd fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.mainActivity.onBackPressed();
	}

}
