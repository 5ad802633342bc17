/*
 * Sends one text to many recipients one message at a time. sendSms registers a broadcast receiver,
 * queues one task per recipient while dropping any task with the same number and text, and starts
 * the queue; each send arms a 15-second timeout. SmsReceiver's sent-status broadcast then either
 * moves on to the next task on success or aborts on failure, and an abort or a timeout clears
 * every task still queued. The sending flag keeps at most one message outstanding from the queue.
 * release defers teardown through releasePending until the queue has drained, then unregisters the
 * receiver and drops the singleton.
 */
package com.tortetro.mobilesdk.contact;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.DebugLog;
import com.tortetro.sdkcore.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 群发短信发送器
 */
public final class TeamSmsSender {

    private static final String TAG = "SendTeamSms";
    /** 短信发送队列对象 */
    private SmsSendQueue sendQueue = new SmsSendQueue();
    /**
     * 短信发送回调接收者
     */
    private SmsReceiver receiver;
    
    /** 是否等待发送完成后释放 */
    private boolean releasePending = false;
    
    private static TeamSmsSender instance;

    /**
     * TeamSmsSender.
     */
    private TeamSmsSender() {
    }

    /**
     * 获取单例.
     * 
     * @return TeamSmsSender对象
     */
    public static synchronized TeamSmsSender getInstance() {
        if (instance == null) {
            instance = new TeamSmsSender();
        }
        return instance;
    }
    
    /**
     * Called at the start of every sendSms through registerReceiver, so starting a new batch
     * cancels a release that was requested earlier.
     */
    private void initRelease()
    {
    	releasePending = false;
    	DebugLog.d(TAG, "=========initRelease");
    }
    
    /**
     * Reached directly from release or later from tryRelease; it unregisters through the queue's
     * stored context, and the next getInstance builds a fresh sender with an empty queue and no
     * receiver.
     */
    private static void releaseInstance()
    {
    	if(instance != null)
    	{
    		instance.sendQueue.unregisterReceiver();
    		instance = null;
    	}
    	DebugLog.d(TAG, "=========releaseInstance");
    }
    
    /**
     * With tasks still queued this only sets the flag, and tryRelease performs the release once
     * sendNext finds the queue empty or abortSend runs.
     */
    public final void release()
    {
    	if(sendQueue.pendingTasks != null && sendQueue.pendingTasks.size() > 0)
    	{
    		releasePending = true;
    		return;
    	}
    	
    	releaseInstance();
    }
    

    /**
     * 发送短信.
     * 
     * @param phoneList 手机号集合
     * @param msgText 短信内容
     */
    public final void sendSms(ArrayList<HashMap<String, String>> phoneList, String msgText,Context ctx) {
    	if (sendQueue.context == null) {
    		// Only the first call stores a context; the ctx passed to later calls is ignored. The
    		// application context is kept, not the caller's.
    		sendQueue.context = ctx.getApplicationContext();
         }
    	
    	// The receiver has to be in place before the first send so that the sent-status broadcast
    	// is caught; it is registered only once per sender.
    	sendQueue.registerReceiver();
    	
    	SmsTask task;
    	String number;
    	String name;
    	
    	// Each map is expected to carry "item_phonenum" and "item_name" as built by
    	// ContactCache.refreshSelectedContacts; a map without a number yields a task that
    	// sendSmsText skips.
    	for(HashMap<String, String> hMap:phoneList)
    	{
    		number = hMap.get("item_phonenum");
    		name = hMap.get("item_name");
    		
    		task = new SmsTask(name, number, msgText);
    		sendQueue.enqueue(task);
    	}
    	
    	// If a message is already outstanding, this returns at once and the newly queued tasks are
    	// sent as the callbacks continue the chain.
    	sendQueue.sendNext();
    }

    /**
     * 发送短信任务.
     */
    final class SmsTask {
        private String name;
        private String number;
        private String text;

        /**
         * 构造.
         * 
         * @param name 联系人昵称
         * @param number 手机号码
         * @param text 短信内容
         */
        public SmsTask(String name, String number, String text) {
            this.name = name;
            this.number = number;
            this.text = text;
        }

        /**
         * 判断是否为同一任务.
         * 
         * @param task 任务实例
         * @return true代表是重复任务
         */
        public final boolean isDuplicate(SmsTask task) {
            // Two tasks match on number and text only; the name is ignored.
            if (TextUtils.equals(number, task.number) && TextUtils.equals(text, task.text)) {
                return true;
            }
            return false;
        }
    }

    /**
     * 短信发送队列.
     */
    final class SmsSendQueue {
        private Context context;
        private TeamSmsSender owner;
        private ArrayList<SmsTask> pendingTasks;
        private SmsManager smsManager;
        /**
         * True from taking a task until its callback, timeout or failure resets it, which is what
         * serialises the sends.
         */
        private boolean sending;
        private Handler handler;
        private Runnable timeoutTask;
        private IntentFilter intentFilter;

        /**
         * 构造.
         */
        public SmsSendQueue() {
            owner = TeamSmsSender.this;
            pendingTasks = new ArrayList<SmsTask>();
            smsManager = SmsManager.getDefault();
            sending = false;
            // Built with the looper of the thread that constructs the sender, so the timeout
            // runnable runs on that thread.
            handler = new Handler();
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    abortSend();
                }
            };
        }
        
        private void tryRelease()
        {
        	DebugLog.d(TAG, "sendSms ==begin==executeRelease");
        	if(owner.releasePending)
        	{
        		releaseInstance();
        	}
        }
        
        /**
         * 入队.
         * 
         * @param newTask 新任务
         */
        public void enqueue(SmsTask newTask) {
            // Scans the whole queue, so two recipients with the same number and text give one
            // task; a task already taken off the queue is no longer compared, so the same number
            // can be sent again later.
            boolean shouldAdd = true;
            for (SmsTask existTask : pendingTasks) {
                if (existTask.isDuplicate(newTask)) {
                    shouldAdd = false;
                }
            }
            if (shouldAdd) {
                pendingTasks.add(newTask);
            }
        }

        /**
         * 注册发送短信广播接收器.
         */
        public void registerReceiver() {
  
        	initRelease();
        	
            // Registers only while no receiver exists, which after releaseInstance holds again for
            // the new sender.
            if (intentFilter == null || owner.receiver == null) {
                intentFilter = new IntentFilter();
                intentFilter.addAction(SmsReceiver.SEND_REG_SMS);
                owner.receiver = owner.new SmsReceiver();
                // From Android 13 a receiver of app-only broadcasts must say it is not exported.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(owner.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(owner.receiver, intentFilter);
                }
                DebugLog.d(TAG, "sendSms ======registerSmsReceiver");
            }
        }

        /**
         * 发送队列中的下一个短信.
         */
        public void sendNext() {
            DebugLog.d(TAG, "sendSms =====startSend");
            // Guards against a second send while one is outstanding, for example when sendSms is
            // called again mid-batch.
            if (sending) {
                DebugLog.d(TAG, "sendSms =====isSending");
                return;
            }
            if (pendingTasks != null && pendingTasks.size() > 0) {
                try {
                    sending = true;
                    // 先出队，被跳过的任务不会被重复取出
                    SmsTask task = pendingTasks.remove(0);
                    sendSingle(task);
                } catch (Exception e) {
                    LogUtil.w(TAG, "sendSms err");
                    LogUtil.w(TAG, e);
                    AppUtil.showToast("短信发送失败");
                    // Any failure while handing a message to SmsManager drops the rest of the
                    // batch.
                    abortSend();
                }
                return;
            }
            // The queue is empty, so the batch is finished and a deferred release can run.
            sending = false;
            DebugLog.d(TAG, "sendSms =====startSend=====End");
            tryRelease();
        }

        /**
         * 下一个短信发送成功后继续发送下一个短信.
         */
        public void continueSend() {
            // The flag is cleared first, because otherwise the guard in sendNext would return
            // without sending.
            sending = false;
            DebugLog.d(TAG, "sendSms =====continueSend");
            sendNext();
        }

        /**
         * 设置发送超时任务.
         */
        private void scheduleTimeout() {
            // 15000 ms, or 15 seconds; if no sent-status broadcast arrives within that time,
            // abortSend drops every remaining task.
            long expiretime = 15000;
            handler.postDelayed(timeoutTask, expiretime);
        }

        /**
         * 取消发送超时任务.
         */
        public void cancelTimeout() {
            handler.removeCallbacks(timeoutTask);
        }

        /**
         * 异常处理方法.
         */
        public void abortSend() {
            // The timer is cancelled first so that a stale timeout cannot abort a later batch.
            cancelTimeout();
            sending = false;
            // One failure cancels all recipients still waiting, not just the current one.
            if (pendingTasks != null && pendingTasks.size() > 0) {
                pendingTasks.clear();
            }
            
            tryRelease();
        }

        /**
         * 发送单条短信.
         * 
         * @param smsTask 短信任务
         */
        private void sendSingle(SmsTask smsTask) {
            String phoneNum = smsTask.number;
            String nickName = smsTask.name;
            String smsText = smsTask.text;
            
            sendSmsText(phoneNum, nickName, smsText);
        }
        
        private void sendSmsText(String phoneNum, String nickName, String smsText) {
            // A task with an empty number or text is skipped through continueSend without arming a
            // timeout, so the next task is tried at once.
            if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(smsText)) {
                Intent intentCallback = new Intent(SmsReceiver.SEND_REG_SMS);
                intentCallback.setPackage(context.getPackageName());
                intentCallback.putExtra("key_num", phoneNum);
                intentCallback.putExtra("key_name", nickName);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras
                // always hold the latest number and name. From Android 12 it must be immutable.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, intentCallback,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // A text longer than one SMS goes in parts; only the last part reports back.
                ArrayList<String> parts = smsManager.divideMessage(smsText);
                // For a text split into 3 parts, sentIntents becomes [null, null, pi], which
                // matches the parts list in length.
                if (parts.size() > 1) {
                    ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(
                            Collections.nCopies(parts.size() - 1, (PendingIntent) null));
                    sentIntents.add(pi);
                    smsManager.sendMultipartTextMessage(phoneNum, null, parts, sentIntents, null);
                } else {
                    smsManager.sendTextMessage(phoneNum, null, smsText, pi, null);
                }
                // Armed after the message is handed off and cancelled by SmsReceiver.onReceive or
                // by abortSend.
                scheduleTimeout();
            } else {
                continueSend();
            }
        }
 

        /**
         * 注销短信广播接收器.
         */
        public void unregisterReceiver() {
        	DebugLog.d(TAG, "sendSms =====unRegisterSmsReceiver ===begin");
            try {
                // Failures during unregistering, such as a receiver that is not registered, are
                // only logged.
                if (owner.receiver != null && context != null) {
                    context.unregisterReceiver(owner.receiver);
                    DebugLog.d(TAG, "sendSms ===do===unRegisterSmsReceiver");
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "unRegisterSmsReceiver has exception");
                LogUtil.w(TAG, e);
            }
        }
    }

    /**
     * 短信发送回调接收者.
     */
    final class SmsReceiver extends BroadcastReceiver {
        /**
         * Sent intents are addressed to this package, so this receiver sees only this app's own
         * status broadcasts.
         */
        public static final String SEND_REG_SMS = "com.snail.mobile.SEND_REG_SMS";
        private TeamSmsSender owner;

        {
            owner = TeamSmsSender.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The timeout is cancelled for any broadcast delivered here, before the action is
            // checked.
            owner.sendQueue.cancelTimeout();
            if (SEND_REG_SMS.equals(intent.getAction())) {
                String phoneNum = intent.getStringExtra("key_num");
                String nickName = intent.getStringExtra("key_name");
                DebugLog.d(TAG, "callback phoneNum is " + phoneNum);
                DebugLog.d(TAG, "callback name is " + nickName);
                LogUtil.d(TAG, "send sms callback code is " + getResultCode());
                // Only RESULT_OK continues the chain; any other result code aborts the rest of the
                // batch.
                if ((getResultCode() == Activity.RESULT_OK)) {
                    AppUtil.showToast(nickName + " 短信已发送成功");
                    owner.sendQueue.continueSend();
                } else {
                    AppUtil.showToast(nickName + " 短信发送失败");
                    owner.sendQueue.abortSend();
                }
            }
        }
    }
}
