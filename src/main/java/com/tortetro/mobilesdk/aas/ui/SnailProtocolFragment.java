/*
 * Protocol screen that wires its back button and a web view whose clients receive this fragment,
 * then loads the agreement page bundled as an asset.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 用户协议页面，协议内容随SDK打包在 assets 中
 */
public class SnailProtocolFragment extends SnailFragment {
    private static final String PROTOCOL_URL = "file:///android_asset/snail_protocol.html";
    /**
     * Copy of mainActivity taken in onActivityCreated; it is null before then.
     */
    SnailMainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId("snail_protocol_layout"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = mainActivity;
        findViewByName("back_btn").setOnClickListener(new SnailProtocolFragmentBackListener(this));
        WebView webView = (WebView) findViewByName("protocol_web");
        webView.setWebViewClient(new SnailProtocolWebViewClient(this));
        webView.setWebChromeClient(new SnailProtocolChromeClient(this));
        webView.loadUrl(PROTOCOL_URL);
    }
}
