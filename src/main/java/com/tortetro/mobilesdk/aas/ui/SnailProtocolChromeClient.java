package com.tortetro.mobilesdk.aas.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class SnailProtocolChromeClient extends WebChromeClient {

	/**
	 * The constructor ignores its argument, so this field stays null and must not be read.
	 */
	@SuppressWarnings("unused")
	private SnailProtocolFragment fragment;

	SnailProtocolChromeClient(SnailProtocolFragment fragment) {

	}

	/**
	 * Only defers to the default behaviour; the page title is not used anywhere here.
	 */
	@Override
	public final void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}

}
