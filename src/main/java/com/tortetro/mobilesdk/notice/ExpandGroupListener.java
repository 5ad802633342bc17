/*
 * Keeps only the just-opened notice expanded. When a group opens, every other index from 0 up to
 * the adapter's group count is collapsed on the fragment's expandList, which loadNotices assigns
 * before this listener is installed.
 */
package com.tortetro.mobilesdk.notice;

import android.widget.ExpandableListView;

final class ExpandGroupListener implements ExpandableListView.OnGroupExpandListener {
    private SnailNoticeFragment fragment;
    private SnailNoticeFragment.NoticeExpandableAdapter adapter;

    ExpandGroupListener(SnailNoticeFragment fragment, SnailNoticeFragment.NoticeExpandableAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (i != groupPosition) {
                fragment.expandList.collapseGroup(i);
            }
        }
    }
}
