/*
 * Holds gift-pack settings parsed from one JSON object: popup settings, status flags, a list of
 * images and a list of gift packages. parse reads scalar fields with opt getters, so missing keys
 * become 0 or empty strings. sImagesLinks and sPackages are JSON arrays embedded as strings and
 * are parsed a second time. Every package gets the same game name, taken from the top-level
 * sAppName. Setters on the nested types return this so parse can chain them.
 */
package com.tortetro.mobilesdk.giftpacks;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GiftPackInfo {
	/**
	 * Both lists start empty, but the add methods still recreate a list if a private setter stored
	 * null.
	 */
	private ArrayList<GiftImage> images = new ArrayList<GiftImage>();
	private ArrayList<GiftPackage> packages = new ArrayList<GiftPackage>();
	private int status;
	private int insertCommon;
	private int popupType;
	private int popupInterval;
	
	public static final class GiftImage {		
		private String image = "";
		private String url = "";
		private int isLocal = 0;
		
		public String getImage() {
			return image;
		}
		
		public GiftImage setImage(String imgData) {
			image = imgData;
			return this;
		}
		
		public String getUrl() {
			return url;
		}
		
		public GiftImage setUrl(String urlLink) {
			url = urlLink;
			return this;
		}
		
		public int getIsLocal() {
			return isLocal;
		}
		
		public GiftImage setIsLocal(int local) {
			isLocal = local;
			return this;
		}
	}
	
	/**
	 * Fields start as 0 or empty strings, and the chained setters fill them during parse.
	 */
	public static final class GiftPackage {
		private int articleId = 0;
		private String gameName = "";
		private String articleName = "";
		private String logo = "";
		
		public int getArticleId() {
			return articleId;
		}
		
		public GiftPackage setArticleId(int id) {
			articleId = id;
			return this;
		}
		
		public String getGameName() {
			return gameName;
		}
		
		public GiftPackage setGameName(String name) {
			gameName = name;
			return this;
		}
		
		public String getArticleName() {
			return articleName;
		}
		
		public GiftPackage setArticleName(String name) {
			articleName = name;
			return this;
		}
		
		public String getLogo() {
			return logo;
		}
		
		public GiftPackage setLogo(String logoImg) {
			logo = logoImg;
			return this;
		}		
	}
	
	/**
	 * Throws JSONException only when an embedded array string is not valid JSON or an element is
	 * not an object. For example, sPackages set to [{"iArticleId":5}] yields one package with id
	 * 5, an empty logo and article name, and the sAppName game name.
	 */
	public static GiftPackInfo parse(JSONObject jobj) throws JSONException {
		GiftPackInfo info = new GiftPackInfo();
		
		int popupInterval = jobj.optInt("iPopupInterval");
		// The c-prefixed values are read as ints: optInt converts numeric strings and yields 0 for
		// missing or non-numeric values.
		int popupType = jobj.optInt("cPopupType");
		int insertCommon = jobj.optInt("cInsertCommon");
		int status = jobj.optInt("cStatus");
		String gameName = jobj.optString("sAppName");
		info.setStatus(status);
		info.setPopupType(popupType);
		info.setInsertCommon(insertCommon);
		info.setPopupInterval(popupInterval);
		
		String images = jobj.optString("sImagesLinks");
		// An empty or missing string leaves the list empty rather than failing.
		if (!TextUtils.isEmpty(images)) {
			JSONArray jImages = new JSONArray(images);
			for (int i = 0; i < jImages.length(); i++) {
				JSONObject jImage = jImages.getJSONObject(i);
				GiftImage image = new GiftImage().setImage(jImage.optString("img"))
						 .setUrl(jImage.optString("url"))
						 .setIsLocal(jImage.optInt("isLocal", 0));
	
				info.addImage(image);
			}
		}
		
		String packages = jobj.optString("sPackages");
		if (!TextUtils.isEmpty(packages)) {
			JSONArray jPackages = new JSONArray(packages);		
			for (int i = 0; i < jPackages.length(); i++) {
				JSONObject jPackage = jPackages.getJSONObject(i);
				GiftPackage pack = new GiftPackage().setArticleId(jPackage.optInt("iArticleId"))
						.setLogo(jPackage.optString("cLogo"))
						.setArticleName(jPackage.optString("sArticleName"))
						.setGameName(gameName);
				info.addPackage(pack);
			}
		}
	
		return info;
	}

	private int getInsertCommon() {
		return insertCommon;
	}

	private void setInsertCommon(int insertCommon) {
		this.insertCommon = insertCommon;
	}
	
	public int getPopupType() {
		return popupType;
	}

	public void setPopupType(int popupType) {
		this.popupType = popupType;
	}
	
	private int getStatus() {
		return status;
	}

	private void setStatus(int status) {
		this.status = status;
	}

	private int getPopupInterval() {
		return popupInterval;
	}

	private void setPopupInterval(int popupInterval) {
		this.popupInterval = popupInterval;
	}
	
	public ArrayList<GiftImage> getImages() {
		return images;
	}
	
	/**
	 * The null check covers a null list stored through setImages.
	 */
	public int getImageCount() {
		if (images != null) {
			return images.size();
		} else {
			return 0;
		}
	}
	
	private void setImages(ArrayList<GiftImage> images) {
		this.images = images;
	}

	public ArrayList<GiftPackage> getPackages() {
		return packages;
	}
	
	private void setPackages(ArrayList<GiftPackage> packages) {
		this.packages = packages;
	}
	
	private void addPackage(GiftPackage p) {
		if (packages == null) {
			packages = new ArrayList<GiftPackage>();
		}
		packages.add(p);
	}
	
	/**
	 * Appends to the existing list rather than replacing it; a null argument throws from addAll.
	 */
	public void addPackages(ArrayList<GiftPackage> ps) {
		if (packages == null) {
			packages = new ArrayList<GiftPackage>();
		}
		packages.addAll(ps);
	}
	
	private void addImage(GiftImage img) {
		if (images == null) {
			images = new ArrayList<GiftImage>();
		}
		images.add(img);
	}
	
	public void addImages(ArrayList<GiftImage> imgs) {
		if (images == null) {
			images = new ArrayList<GiftImage>();
		}
		images.addAll(imgs);
	}
}
