package com.tortetro.mobilesdk.open;

/**
 * 实名认证接口
 */
public interface OnRealNameListener {

    /**
     * 实名认证成功
     */
    void onSuccess();

    /**
     * 未完成实名认证
     */
    void onAuthentication();

    /**
     * 游客模式
     */
    void onClose();

    /**
     * 失败
     * @param code 错误码
     */
    void onFailure(int code);
}
