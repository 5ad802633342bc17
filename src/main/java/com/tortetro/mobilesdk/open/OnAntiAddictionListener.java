package com.tortetro.mobilesdk.open;

/**
 * 防沉迷
 */
public interface OnAntiAddictionListener {

    /**
     * 授权成功
     */
    void onSuccess();

    /**
     * 授权失败
     * @param errcode 错误码
     * @param msg 错误信息
     */
    void onFailure(int errcode, String msg);
}
