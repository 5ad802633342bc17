// Stand-in for the maker's share SDK (not available here): what is handed to
// SnailShare.ShowSnailShareView. It only keeps the values.
package com.snail.share;

import android.graphics.Bitmap;

public class ShareInfo {

    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private Bitmap bitmap;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
