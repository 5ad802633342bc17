package com.tortetro.mobilesdk.logout;

import android.graphics.Bitmap;

/**
 * Holds one ad page for the logout dialog. The bitmap fills the page, a non-empty url makes it
 * clickable, and type 1 sends the click through openJumpUrl instead of the in-SDK web page.
 */
final class AdItem {

	private Bitmap		bitmap;
	/**
	 * 标题
	 */
	private String		mLabel;

	/**
	 * 连接地址
	 */
	private String		mUrl;

	/**
	 * 广告类型
	 */
	private int			mType;

	public AdItem()
	{
		
	}
	/**
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * @return the label
	 */
	private String getLabel() {
		return mLabel;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return mType;
	}

	/**
	 * @param bitmap the bitmap to set
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @param label the label to set
	 */
	private void setLabel(String label) {
		this.mLabel = label;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.mUrl = url;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.mType = type;
	}

}
