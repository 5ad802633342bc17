/*
 * Holds the server identity that the game sets, plus the endpoint addresses UploadClient posts to.
 * serverId and serverName start empty, and SignedParams includes both in every upload and its
 * signature.
 */
package com.tortetro.mobilesdk.upload;

import android.text.TextUtils;

public final class UploadConfig {

	/** 服务器ID */
	public static String serverId = "";

	/** 服务器名 */
	public static String serverName = "";

	/** 判断用户是否设置过服务器信息 */
	public static boolean hasServerInfo() {
		// TextUtils.isEmpty treats null and "" alike, so setting either field to null also makes
		// this false.
		if (TextUtils.isEmpty(UploadConfig.serverId)
				|| TextUtils.isEmpty(UploadConfig.serverName))
			return false;

		return true;
	}

	/** 用户等级动作提交地址 */
	static String levelUrl = "http://api.gamehub.example/store/platform/sdk/extend/user/level/v2";

	/** 任务完成动作提交地址 */
	static String taskUrl = "http://api.gamehub.example/store/platform/sdk/extend/user/task/v2";

	/** 付费动作提交地址 */
	static String costUrl = "http://api.gamehub.example/store/platform/sdk/extend/user/cost/v2";

	/** 用户排行动作提交地址 */
	static String rankUrl = "http://api.gamehub.example/store/platform/sdk/extend/user/rank/v2";

	/** 用户好友动作提交地址 */
	static String friendUrl = "http://api.gamehub.example/store/platform/sdk/extend/user/friend/v2";

	/** 用户在线时长动作提交地址 */
	static String onlineUrl = "http://api.gamehub.example/store/platform/sdk/extend/user/line";
}
