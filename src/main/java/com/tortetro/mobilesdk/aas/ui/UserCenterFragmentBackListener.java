/*
 * Click handler that runs onBackPressed on the bound SnailFragmentUserCenter's mainActivity field,
 * so a tapped view acts like pressing back.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class UserCenterFragmentBackListener implements View.OnClickListener {

	private SnailFragmentUserCenter fragment;

	UserCenterFragmentBackListener(SnailFragmentUserCenter fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.mainActivity.onBackPressed();
	}

}
