/*
 * Holds one app-update record and fills it by reflection from a JSON array. A map from field name
 * to array index tells createFromJonArray which element to read for each declared field,
 * converting by the field's declared type. Fields whose name is not in the map, or whose element
 * cannot be read, are logged and left null. toString lists every declared field as name::value on
 * its own line, also by reflection, and plain getters and setters sit between the two.
 */
package com.tortetro.mobilesdk.update;

import com.tortetro.sdkcore.util.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;

public class UpdateModel implements BaseModel {

	private Integer nAppId;
	private String sAppName;
	private String cAppType;
	private String cIcon;
	private Long iVersionCode;
	private String sUpdateDesc;
	private String cVersionName;
	private String cPackage;
	private String cDownloadUrl;
	private Integer iSize;
	private String cMd5;
	private String cPreMd5;
	private String cFlowFree;
	private String cDiffUrl;
	private Integer iDiffSize;
	private String cDiffMd5;

	private Integer cUpdate;
	private Integer cPatch;

	public Integer  getcUpdate(){
		return this.cUpdate;
	}

	public void setcUpdate(Integer cUpdate){
		this.cUpdate = cUpdate;
	}
	
	public Integer getcPatch() {
		return cPatch;
	}

	public void setcPatch(Integer cPatch) {
		this.cPatch = cPatch;
	}

	public Integer getnAppId() {
		return nAppId;
	}

	public void setnAppId(Integer nAppId) {
		this.nAppId = nAppId;
	}

	public String getsAppName() {
		return sAppName;
	}

	public void setsAppName(String sAppName) {
		this.sAppName = sAppName;
	}

	public String getcAppType() {
		return cAppType;
	}

	public void setcAppType(String cAppType) {
		this.cAppType = cAppType;
	}

	public String getcIcon() {
		return cIcon;
	}

	public void setcIcon(String cIcon) {
		this.cIcon = cIcon;
	}

	public Long getiVersionCode() {
		return iVersionCode;
	}

	public void setiVersionCode(Long iVersionCode) {
		this.iVersionCode = iVersionCode;
	}

	public String getsUpdateDesc() {
		return sUpdateDesc;
	}

	public void setsUpdateDesc(String sUpdateDesc) {
		this.sUpdateDesc = sUpdateDesc;
	}

	public String getcVersionName() {
		return cVersionName;
	}

	public void setcVersionName(String cVersionName) {
		this.cVersionName = cVersionName;
	}

	public String getcPackage() {
		return cPackage;
	}

	public void setcPackage(String cPackage) {
		this.cPackage = cPackage;
	}

	public String getcDownloadUrl() {
		return cDownloadUrl;
	}

	public void setcDownloadUrl(String cDownloadUrl) {
		this.cDownloadUrl = cDownloadUrl;
	}

	public Integer getiSize() {
		return iSize;
	}

	public void setiSize(Integer iSize) {
		this.iSize = iSize;
	}

	public String getcMd5() {
		return cMd5;
	}

	public void setcMd5(String cMd5) {
		this.cMd5 = cMd5;
	}

	public String getcPreMd5() {
		return cPreMd5;
	}

	public void setcPreMd5(String cPreMd5) {
		this.cPreMd5 = cPreMd5;
	}

	public String getcFlowFree() {
		return cFlowFree;
	}

	public void setcFlowFree(String cFlowFree) {
		this.cFlowFree = cFlowFree;
	}

	public String getcDiffUrl() {
		return cDiffUrl;
	}

	public void setcDiffUrl(String cDiffUrl) {
		this.cDiffUrl = cDiffUrl;
	}

	public Integer getiDiffSize() {
		return iDiffSize;
	}

	public void setiDiffSize(Integer iDiffSize) {
		this.iDiffSize = iDiffSize;
	}

	public String getcDiffMd5() {
		return cDiffMd5;
	}

	public void setcDiffMd5(String cDiffMd5) {
		this.cDiffMd5 = cDiffMd5;
	}

	/**
	 * Reflection covers fields added later without any change to this method.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Field order follows getDeclaredFields, which the JVM does not guarantee to match source
		// order.
		Field[] filed = this.getClass().getDeclaredFields();
		for (Field field : filed) {
			field.setAccessible(true);
			try {
				sb.append(field.getName() + "::" + field.get(this) + "\n");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * map gives the array index of each field's value; for example, an entry of cMd5 mapped to 3
	 * makes cMd5 read jsonArr.getString(3). A field name not in the map makes map.get return null,
	 * and unboxing that index throws, which the per-field catch absorbs.
	 */
	public static UpdateModel createFromJonArray(JSONArray jsonArr,
			HashMap<String, Integer> map) {
		UpdateModel model = new UpdateModel();

		Class classType = model.getClass();
		Field[] filed = classType.getDeclaredFields();
		for (Field field : filed) {
			field.setAccessible(true);
			// Class.toString gives "class java.lang.String" for object types and "int" for
			// primitives, so the suffix checks match both boxed and primitive types. Fields of any
			// other type are left unset.
			String fieldType = field.getType().toString();
			try {
				if (fieldType.endsWith("String")) {
					field.set(model,
							jsonArr.getString(map.get(field.getName())));
				} else if (fieldType.endsWith("Integer")
						|| fieldType.endsWith("int")) {
					field.set(model, jsonArr.getInt(map.get(field.getName())));
				} else if (fieldType.endsWith("Long")
						|| fieldType.endsWith("long")) {
					field.set(model, jsonArr.getLong(map.get(field.getName())));
				}
			} catch (Exception e) {
				LogUtil.w("UpdateModel", "name: " + field.getName());
				LogUtil.w("UpdateModel", e.getMessage());
			}
		}

		// The model may be partly filled, so callers must expect null in any field.
		return model;
	}

}
