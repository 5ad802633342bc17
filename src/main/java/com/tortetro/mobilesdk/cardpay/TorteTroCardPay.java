/*
 * Parcelable carrier for a card top-up passed to SnailMainActivity.startCardPay. The game fixes
 * the area and role through the public constructor, while the card number, password and captcha
 * stay null until their setters run.
 */
package com.tortetro.mobilesdk.cardpay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏传入的一卡通充值信息：区服、角色；卡号、密码、验证码由充值页面填写
 */
public class TorteTroCardPay implements Parcelable {

	private String cardNo;
	private String cardPassword;
	private String captcha;
	private String areaId;
	private String roleId;

	/**
	 * @param areaId 区服id
	 * @param roleId 角色id
	 */
	public TorteTroCardPay(String areaId, String roleId) {
		this.areaId = areaId;
		this.roleId = roleId;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one order without
	 * the other swaps values between fields.
	 */
	protected TorteTroCardPay(Parcel in) {
		cardNo = in.readString();
		cardPassword = in.readString();
		captcha = in.readString();
		areaId = in.readString();
		roleId = in.readString();
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardPassword() {
		return cardPassword;
	}

	public void setCardPassword(String cardPassword) {
		this.cardPassword = cardPassword;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getRoleId() {
		return roleId;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the object holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardNo);
		dest.writeString(cardPassword);
		dest.writeString(captcha);
		dest.writeString(areaId);
		dest.writeString(roleId);
	}

	/**
	 * Android uses this to rebuild the object from a Parcel after it travels inside an Intent.
	 */
	public static final Creator<TorteTroCardPay> CREATOR = new Creator<TorteTroCardPay>() {
		@Override
		public TorteTroCardPay createFromParcel(Parcel in) {
			return new TorteTroCardPay(in);
		}

		@Override
		public TorteTroCardPay[] newArray(int size) {
			return new TorteTroCardPay[size];
		}
	};
}
