package com.tortetro.mobilesdk.open;

/**
 * 游戏回调监听器
 */
public interface OnCloseListener {

    /**
     * 关闭游戏
     */
    void close();

    /**
     * 取消
     */
	void cancel();
}
