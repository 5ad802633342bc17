/*
 * Gives access to the registration SMS sender and tears it down without creating one.
 */
package com.tortetro.sdkcore.sms;

/**
 * 短信发送实例持有类
 */
public final class SmsSenderHolder {

	private static SendSms getSender(){
		return RegSmsSender.getInstance();
	}
	
	public static void unregister(){
		if(!RegSmsSender.isInstanceNull()){
			RegSmsSender.getInstance().unRegSmsReceiver();
		}
	}
}
