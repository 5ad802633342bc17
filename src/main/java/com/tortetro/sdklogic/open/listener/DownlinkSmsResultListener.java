package com.tortetro.sdklogic.open.listener;

import com.tortetro.sdkcore.register.DownlinkSmsListener;

/**
 * 获取验证码回调接口
 */
public interface DownlinkSmsResultListener extends DownlinkSmsListener {
}
