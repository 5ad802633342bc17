package com.tortetro.mobilesdk.process;

import android.graphics.drawable.Drawable;

/**
 * Holds one running process entry. It is sorted by importance and later turned into a TaskItem
 * list item.
 */
public final class ProcessInfo {
	private Drawable icon = null;
	private String appName = "";
	/**
	 * 0 until a value is set. Unset entries are never added to the list.
	 */
	private int pid = 0;
	// 任务进程的名字
	private String packageName = "";
	
	//进程重要性
	private int importance = 0;

	// 图标
	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	
	//应该名称
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/** 取得进程ID */
	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	/** 取得进程的名称 */
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getImportance() {
		return importance;
	}

	public void setImportance(int importance) {
		this.importance = importance;
	}

}
