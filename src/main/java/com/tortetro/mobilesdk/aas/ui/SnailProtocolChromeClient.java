/*
 * WebChromeClient whose constructor keeps nothing from the fragment; title updates go straight to
 * the default WebChromeClient handling.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class SnailProtocolChromeClient extends WebChromeClient {

	SnailProtocolChromeClient(SnailProtocolFragment fragment) {

	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}

}
