/*
 * Wraps the parsed rows of a server list; the getter returns the array the constructor stored.
 */
package com.tortetro.mobilesdk.update;

/**
 * 解析后的服务器返回数据：list 中的每一行
 */
public class BaseData {

	private BaseModel[] listData;

	BaseData(BaseModel[] listData) {
		this.listData = listData;
	}

	public BaseModel[] getListData() {
		return listData;
	}
}
