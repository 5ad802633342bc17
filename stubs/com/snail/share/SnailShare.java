// Stand-in for the maker's share SDK (not available here): shows nothing and posts nowhere;
// it only keeps the last ShareInfo it was shown, so tests can see it.
package com.snail.share;

import android.app.Activity;

public class SnailShare {

    private static final SnailShare INSTANCE = new SnailShare();

    private volatile ShareInfo lastShareInfo;

    private SnailShare() {
    }

    public static SnailShare getInstance() {
        return INSTANCE;
    }

    public void ShowSnailShareView(Activity activity, ShareInfo info) {
        lastShareInfo = info;
    }

    /**
     * @return the ShareInfo last given to ShowSnailShareView, or null
     */
    public ShareInfo getLastShareInfo() {
        return lastShareInfo;
    }
}
