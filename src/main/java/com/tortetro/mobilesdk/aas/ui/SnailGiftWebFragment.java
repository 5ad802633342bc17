/*
 * Shows a web page in a WebView, taking the address from the "url" argument with a fixed fallback,
 * and copies the page title into the header. Set-up in onActivityCreated runs in this order: read
 * the URL, wire the back button, configure the settings, attach the clients, then load. That order
 * puts the clients in place before the first request. Links ending in ".apk" are handed to the
 * system as a view intent, and all other links load in the same WebView.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 展示当前游戏礼包webview Fragment
 *
 */
public class SnailGiftWebFragment extends SnailFragment {
    private View backButton;
    private WebView webView;
    private String url;
    /**
     * Argument key under which the page address is read.
     */
    private static String urlKey = "url";
    TextView titleView;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId("snail_protocol_layout"), container, false);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        url = arguments.getString(urlKey);
        // A null or empty argument falls back to the fixed address.
        if (TextUtils.isEmpty(url)) {
            url = "http://app.example";
        }
        titleView = (TextView) findViewByName("snail_protocol_title");
        if (titleView != null) {
            // The title is blank until onReceivedTitle supplies the page's own.
            titleView.setText("");
        }
        backButton = findViewByName("back_btn");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
        webView = (WebView) findViewByName("protocol_web");
        configureWebSettings();
        setWebClients();
        loadUrl();
    }

    private void setWebClients() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Only a URL whose text ends in ".apk" is sent out. One with a query after it,
                // such as "x.apk?v=1", loads in the WebView instead.
                if (url.endsWith(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {

                    // Loading here and returning true keeps every other navigation inside this
                    // WebView.
                    view.loadUrl(url);
                    return true;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title leaves the previous header text.
                if (title != null && titleView != null) {
                    titleView.setText(title);
                }
            }
        });
    }

    private void configureWebSettings() {
        // JavaScript and DOM storage are on, zoom controls off, and the cache mode is the default.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(true);
        webView.setHorizontalScrollBarEnabled(true);
    }

    private void loadUrl() {
        webView.loadUrl(url);
    }
}
