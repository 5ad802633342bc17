/*
 * Click handler that the notice adapter's linkifyHtml lays over each HTML link in a notice body. A
 * tap passes that link's URL, the fragment's host activity and a false flag to
 * GiftPackManager.jumpToGiftUrl.
 */
package com.tortetro.mobilesdk.notice;

import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.tortetro.mobilesdk.giftpacks.GiftPackManager;

final class NoticeLinkSpan extends ClickableSpan {

    private SnailNoticeFragment.NoticeExpandableAdapter adapter;
    private URLSpan span;

    NoticeLinkSpan(SnailNoticeFragment.NoticeExpandableAdapter adapter, URLSpan span) {
        this.adapter = adapter;
        this.span = span;
    }

    @Override
    public void onClick(View view) {
        GiftPackManager.getInstance().jumpToGiftUrl(adapter.getFragment().mainActivity, span.getURL(), false);
    }
}
