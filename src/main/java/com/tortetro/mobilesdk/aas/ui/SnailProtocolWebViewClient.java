/*
 * WebViewClient that loads every requested link in the same WebView and returns true, so
 * navigation stays inside that view.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SnailProtocolWebViewClient extends WebViewClient {
    SnailProtocolWebViewClient(SnailProtocolFragment fragment) {

    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

}
