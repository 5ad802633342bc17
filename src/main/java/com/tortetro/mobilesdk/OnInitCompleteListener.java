/*
 * Receives the init outcome as FLAG_NORMAL or FLAG_FORCE_CLOSE, sent by InitResultTask.
 */
package com.tortetro.mobilesdk;

public abstract class OnInitCompleteListener {
	/**
	 * 正常，sdk初始化完成后，游戏继续运行
	 */
	public static final int FLAG_NORMAL = 0;
	/**
	 * 强制，sdk初始化出现错误，请关闭当前游戏
	 */
	public static final int FLAG_FORCE_CLOSE = 1;

	public abstract void onComplete(int flag);
}
