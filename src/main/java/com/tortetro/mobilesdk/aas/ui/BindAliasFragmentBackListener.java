/*
 * Click handler that runs onBackPressed on the BindAliasFragment's activity field, so the tapped
 * view behaves like the system back key.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class BindAliasFragmentBackListener implements View.OnClickListener {
	private BindAliasFragment fragment;

	BindAliasFragmentBackListener(BindAliasFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public final void onClick(View view) {
		fragment.activity.onBackPressed();
	}

}
