/*
 * Red-packet code endpoint and its two parameter names, with the same values that UiTexts also
 * declares.
 */
package com.tortetro.mobilesdk.util;

public interface RedPacketApi {
	public String URL = "http://api.app1.example/store/platform/activity/user/redpacket/code";
	
	public String ACTIVITY_ID_PARAM = "iActivityId";
	public String ORDER_ID_PARAM = "nOrderId";
}
