/*
 * Click handler that runs onBackPressed on the bound SnailFragmentChooseRole's mainActivity field,
 * so any tapped view it is attached to acts like back.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class SnailChooseRoleFragmentBackListener implements View.OnClickListener {
	private SnailFragmentChooseRole fragment;

	SnailChooseRoleFragmentBackListener(SnailFragmentChooseRole fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.mainActivity.onBackPressed();
	}

}
