/*
 * Item-click handler for the friend grid: tapping an entry removes it from the fragment's friends
 * list, the same list the adapter wraps, then refreshes the grid.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;
import android.widget.AdapterView;

final class RecommendRemoveListener implements AdapterView.OnItemClickListener {
    private SnailRecommendFragment fragment;

    RecommendRemoveListener(final SnailRecommendFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        fragment.friends.remove(pos);
        fragment.adapter.notifyDataSetChanged();
    }
}
