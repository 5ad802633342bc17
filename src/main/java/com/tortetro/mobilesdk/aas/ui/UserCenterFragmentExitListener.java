/*
 * Click handler that, on each tap, asks the SnailCommplatform singleton for exitConfirm with the
 * SnailFragmentUserCenter's mainActivity and false as arguments.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

import com.tortetro.mobilesdk.SnailCommplatform;

final class UserCenterFragmentExitListener implements View.OnClickListener {

	private SnailFragmentUserCenter fragment;

	UserCenterFragmentExitListener(SnailFragmentUserCenter fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		SnailCommplatform.getInstance().exitConfirm(fragment.mainActivity, false);
	}

}
