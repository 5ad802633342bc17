/*
 * Sends the registration SMS through the SendSms flow and turns the sent-status broadcast into a
 * listener result: 0 when the radio reports RESULT_OK, otherwise -4. One shared instance exists at
 * a time. regSmsReceiver must run before a send so that the broadcast from getIntent's
 * PendingIntent is caught. unRegSmsReceiver removes that receiver and drops the instance, so the
 * next getInstance builds a fresh one that is not yet registered.
 */
package com.tortetro.sdkcore.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tortetro.sdkcore.util.LogUtil;

final class RegSmsSender extends SendSms {

	private SmsResultReceiver resultReceiver;
	
	private static RegSmsSender instance;
	
	private String TAG;
	
	private String pendingContent;
	
	private String pendingNumber;
	
	/**
	 * 获取实例
	 * 
	 * @return {@link RegSmsSender}实例
	 */
	protected synchronized static RegSmsSender getInstance() {

		if (instance == null) {
			instance = new RegSmsSender();
		}

		return instance;
	}
	
	/**
	 * Lets callers check for a live instance without creating one, which getInstance would do.
	 */
	protected static boolean isInstanceNull(){
		if(instance == null){
			return true;
		}
		return false;
	}
	
	private RegSmsSender() {
	}

    @Override
	public void regSmsReceiver() {
        // 注册短信注册结果接收器,这里需要注册
        IntentFilter sentFilter = new IntentFilter();
        sentFilter.addAction("com.snail.mobile.SEND_REG_SMS");

        resultReceiver = new SmsResultReceiver();
        context.registerReceiver(resultReceiver, sentFilter);
    }

    @Override
    protected void unRegSmsReceiver() {

    	LogUtil.d("LoginSendSms", "call unRegSMSReceiver receiver is "+ resultReceiver +", context is " +  context);

        try {
        	if(resultReceiver != null && context != null){
				context.unregisterReceiver(resultReceiver);
        	}
		} catch (Exception e) {
			LogUtil.e("LoginSendSms", e.getMessage(), e);
		} finally {
			
			// Cleared in finally even when unregistering throws, so a later getInstance always
			// builds a new sender that needs regSmsReceiver called again.
			instance = null;
		}
    }

    final class SmsResultReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.snail.mobile.SEND_REG_SMS".equals(action)) {
				
				LogUtil.d("LoginSendSms", "send sms callback");

                // The timeout is cancelled before reporting so that the 20-second task posted by
                // sendSms does not also report -15 for this send.
                LogUtil.d("LoginSendSms", "result code is " + getResultCode());

				// 取消短信超时
				cancelTimeout();

                // 根据回执结果回调
				if(getResultCode() == Activity.RESULT_OK){
					listener.finish(0);
				}else {
					listener.finish(-4);
				}
			}
		}
	} 

	@Override
	protected Intent getIntent() {
		// Must carry the same action the receiver filters on; any extras passed to sendSms are
		// added to this fresh Intent.
		return new Intent("com.snail.mobile.SEND_REG_SMS");
	}
	
}
