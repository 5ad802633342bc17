package com.tortetro.mobilesdk.charge.model;

/**
 * 充值中心支付渠道的展示信息
 */
public final class PaymentItem {

	/**
	 * The four fields are plain holders with no validation; setters accept any value, including
	 * null names, and nothing here checks platformId against a range.
	 */
	private boolean isNew;//支付渠道角标 是否展示新
	private String imageName;//资源名称
	private String name;//显示名称
	private int platformId;//支付渠道类型
	/**
	 * @return the isNew
	 */
	public final boolean isNew() {
		return isNew;
	}
	/**
	 * @param isNew the isNew to set
	 */
	public final void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	/**
	 * @return the imageName
	 */
	public final String getImageName() {
		return imageName;
	}
	/**
	 * @param imageName the imageName to set
	 */
	public final void setImageName(String imageName) {
		this.imageName = imageName;
	}
	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the platformId
	 */
	public final int getPlatformId() {
		return platformId;
	}
	/**
	 * @param platformId the platformId to set
	 */
	public final void setPlatformId(int platformId) {
		this.platformId = platformId;
	}
}
