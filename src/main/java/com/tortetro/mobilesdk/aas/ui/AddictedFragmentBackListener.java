/*
 * Click handler that runs onBackPressed on the given AddictedFragment's activity field, so a
 * tapped view acts like the system back key.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class AddictedFragmentBackListener implements View.OnClickListener {
	private AddictedFragment fragment;

	AddictedFragmentBackListener(AddictedFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.activity.onBackPressed();
	}

}
