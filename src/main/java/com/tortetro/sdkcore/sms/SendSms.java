/*
 * Base flow for sending one text message. A subclass supplies the result Intent and registers a
 * receiver for it. sendSms hands SmsManager a PendingIntent broadcast and starts a 20-second
 * main-thread timeout, and the subclass calls cancelTimeout once the broadcast arrives. Every
 * outcome reaches SmsListener.finish, so setListener has to run before sendSms.
 */
package com.tortetro.sdkcore.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.tortetro.sdkcore.entry.SdkConfig;

/**
 * 发送短信类
 */
public abstract class SendSms {

	/**
	 * Taken from SdkConfig when the object is built, so SdkConfig has to hold a context before any
	 * sender is created.
	 */
	protected Context context = SdkConfig.getInstance().getContext();

	/**
	 * Bound to the main looper, so the timeout callback, and with it listener.finish(-15), runs on
	 * the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable timeoutTask;

	protected SmsListener listener;

	protected SendSms() {
	}

	/**
	 * 取消计时
	 * */
	protected final void cancelTimeout() {
		if (handler != null && timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
		}
	}

	/**
	 * 注册广播接收器
	 */
	public abstract void regSmsReceiver();

	/**
	 * 取消广播监听
	 * */
	protected abstract void unRegSmsReceiver();

	/**
	 * 获取BroadcastReceiver发送目标{@link Intent}
	 * 
	 * @return {@link Intent}实例
	 */
	protected abstract Intent getIntent();

	public final void setListener(SmsListener listener) {
		this.listener = listener;
	}

	/**
	 * 发送短信
	 * 
	 * @param phoneNumber
	 *            发送手机号码
	 * @param smsContent
	 *            发送短信内容
	 * @param extras
	 *            发送所携带的数据
	 * 
	 * */ 
	public final void sendSms(String phoneNumber, String smsContent, Bundle extras) throws Exception {
		// 发送消息
		try {

            // 注册短信发送监听
            Intent sentIntent = getIntent();

			if (extras != null) {
				sentIntent.putExtras(extras);
			}

			// The broadcast fires with the radio's result code, which the subclass receiver reads
			// through getResultCode.
			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
					sentIntent, 0);

			SmsManager smsManager = SmsManager.getDefault();

			// No delivery PendingIntent is passed, so only the sent status is reported, not
			// arrival at the recipient.
			smsManager.sendTextMessage(phoneNumber, null, smsContent, sentPI,
					null);

			timeoutTask = new Runnable() {
                @Override
				public void run() {
					listener.finish(-15);
				}
			};

			// Posted only after the send call returns, so a send that throws goes to the catch
			// with no timeout pending.
			handler.postDelayed(timeoutTask, 20000L);

		} catch (Exception e) {
			// Any failure while building or sending the message is reported as -4, the same code
			// the receiver uses for a non-OK result.
			listener.finish(-4);
		}
	}

	public interface SmsListener {
		/**
		 * 
		 * @param errorCode
		 *            错误码
		 */
		void finish(int errorCode);
	}
}
