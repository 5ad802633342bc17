package com.tortetro.mobilesdk.contact;

/**
 * 查询手机联系人监听
 */
public interface SnailQueryContactListener {

    /**
     * 查询手机联系人结果
     *
     * @param result true:查询到联系人 false:未查询到联系人
     */
    public void result(boolean result);

}
