/*
 * Runs the user-center screen that shows, binds, unbinds and changes the account's email through
 * one shared form. onActivityCreated points three static countdown timers at this fragment, then
 * asks the server for bind info and shows either the bound panel or the to-bind form. actionType
 * selects which flow the get-code and submit buttons run: to-bind, unbind (verify the old email),
 * or rebind (the new email). A successful unbind moves to rebind, and a successful bind or change
 * shows the bound panel. The static fields outlive the fragment, and each show*State method reads
 * its timer's isRun and sTimeLeft to choose between the get-code button and the countdown.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.EmailValidator;
import com.tortetro.sdkcore.util.LogUtil;
import com.tortetro.sdkcore.util.TimerCountTask;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

import org.json.JSONObject;

public class SnailFragmentBindEmail extends SnailFragment implements TimerCountTask.OnTimerTaskListener{

	/**
	 * Shared by all instances. initViews resets it to empty. It is then set from the server's
	 * bound email or from the field when a code is requested, and it is the address sent when
	 * binding, unbinding and changing.
	 */
	static String boundEmail;
	private LinearLayout backButton;
	LinearLayout boundLayout;
	LinearLayout toBindLayout;
	ProgressBar progressBar;
	private Button getCodeButton;
	Button submitButton;
	private Button changeSubmitButton;
	TextView getCodeTimerText;
	private TextView boundTipsText;
	EditText codeEditText;
	EditText emailEditText;
	TextView bindTitleText;
	/**
	 * String.format fills %s with the seconds left. It is used both for the first value shown and
	 * for each tick.
	 */
	String timerFormat = "%s秒后再获取";
	
	/**
	 * Only ever assigned one of the three static tags below. The same value is passed to
	 * startCount as the timer tag, so timer callbacks can be matched against the current mode.
	 */
	String actionType = actionToBind;
	static String actionToBind = "tobind";
	static String actionUnbind = "unbind";
	static String actionRebind = "rebind";
	
	/**
	 * One timer per mode, so switching modes does not reset another mode's countdown.
	 */
	static TimerCountTask bindTimer;	// 绑定定时器
	static TimerCountTask oldEmailTimer; // 验证旧邮箱的定时器
	static TimerCountTask newEmailTimer;	// 绑定新邮箱的定时器
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("TAG", "SnailFragmentBindEmail onCreateView");
        // The layout is looked up by name rather than by a generated id.
        return inflater.inflate(getLayoutResId("snail_user_center_bind_account"), container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d("TAG", "SnailFragmentBindEmail onActivityCreated");
		// An existing timer is reused and only its listener is repointed, so a countdown started
		// by an earlier instance reports to this one.
		if(bindTimer == null)
			bindTimer = new TimerCountTask();
		bindTimer.setOnTimerTaskListener(this);
		
		if(oldEmailTimer == null)
			oldEmailTimer = new TimerCountTask();
		oldEmailTimer.setOnTimerTaskListener(this);
		
		if(newEmailTimer == null)
			newEmailTimer = new TimerCountTask();
		newEmailTimer.setOnTimerTaskListener(this);
		// The views must be found before showLoading and the bind-info callback touch them.
		initViews();
		
		//判断是否已绑定邮箱
		showLoading();
		// Both panels stay hidden behind the progress bar until this callback runs.
		SnailLoginManager.requestBindInfo(mainActivity, new SnailSDK.Callback(){
			@Override
			public void onCallback(boolean success, String response,
					String[] arrParams, String msg) {
				if(success){
					try {
						JSONObject json = new JSONObject(response);
						int code = json.optInt("msgcode", 0);
						// The account counts as bound only when msgcode is 1, isEmailAuthed is 1
						// and email is non-empty. Any other combination falls through to the
						// to-bind form.
						if(code == 1){
							JSONObject info = json.getJSONObject("info");
							int authedEmail = info.optInt("isEmailAuthed", 0);
							if(authedEmail==1){
								String email = info.optString("email", "");
								if(!TextUtils.isEmpty(email)){
									showBound(email);
									return;
								}
								
							}
						}
						//else not bound
						showToBindState();
						return;
					} catch (Exception e) {
						e.printStackTrace();
						// If the response is not valid JSON or has no "info" object, the screen
						// closes with an error toast carrying the bracketed code 110.
						mainActivity.onBackPressed();
						AppUtil.showToast("服务器返回数据异常" + AppUtil.formatBracketed(110));
						return;
					}
				}else{
					LogUtil.w("SnailFragmentBindEmail", "requestBindInfo failed====== "+msg);
				}
				// Reached only when the request itself failed. The server message is shown after
				// leaving the screen.
				mainActivity.onBackPressed();
				AppUtil.showToast(msg);
			}
		});
		
	}
	
	private void initViews() {
		// Clears the static address left by an earlier instance, so showToBindState does not
		// prefill the field from it.
		boundEmail = "";
		backButton = (LinearLayout) findViewByName("back_btn");
		boundLayout = (LinearLayout) findViewByName("snail_user_center_bindedshow_lloyout");
		toBindLayout = (LinearLayout) findViewByName("snail_user_center_tobind_lloyout");
		progressBar = (ProgressBar) findViewByName("bindaccount_progress");
		getCodeButton = (Button) findViewByName("snail_user_center_tobind_account_getcode");
		submitButton = (Button) findViewByName("snail_user_center_unbind_tobind_submit");
		getCodeTimerText = (TextView) findViewByName("snail_user_center_tobind_account_getcode_timer");
		boundTipsText = (TextView) findViewByName("snail_user_center_binded_show_tips");
		codeEditText = (EditText) findViewByName("snail_user_center_tobind_account_code");
		emailEditText = (EditText) findViewByName("snail_user_center_tobind_account");
		bindTitleText = (TextView) findViewByName("snail_bind_phone_txt");
		changeSubmitButton = (Button) findViewByName("snail_user_center_changebind_submit");
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.onBackPressed();
			}
		});
		
		// A change starts by verifying the current email in unbind mode.
		changeSubmitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//变更绑定
				showUnbindState();
			}
		});
		
		getCodeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Read only by the unbind and rebind branches, which send the stored full account.
				SharedReader sr = new SharedReader();
				String email = emailEditText.getText().toString();
				if(TextUtils.isEmpty(email)){
					AppUtil.showToast("邮箱不能为空！");
					return;
				}
				// Each branch starts its timer before the request goes out, so the button hides at
				// once. A failed request only clears isRun, which makes re-entering that mode show
				// the button instead of the countdown.
				if(actionType==actionToBind){
					if(!EmailValidator.isValidEmail(emailEditText.getText().toString())){
						AppUtil.showToast("您输入的邮箱格式不正确！");
						return;
					}
					
					// Captured here: submit in to-bind mode sends this value, not whatever the
					// field holds later.
					boundEmail = emailEditText.getText().toString();
					getCodeTimerText.setText(String.format(timerFormat, SdkConfig.getInstance().getCodeCountdownSeconds()));
					showCodeButton(false);
					bindTimer.isRun = true;
					bindTimer.startCount(SdkConfig.getInstance().getCodeCountdownSeconds(), actionType);
					SnailLoginManager.requestCodeForBindEmail(mainActivity, boundEmail, new SnailSDK.Callback() {
						
						@Override
						public void onCallback(boolean successed, String response, String[] arrParams,
								String msg) {
							if(successed){
								try {
									JSONObject resObj = new JSONObject(response);
									String sessionId = resObj.getString("sessionId");
									
									// The session id is stored only when non-empty. A missing
									// "sessionId" key throws and ends in the failure path below.
									if(!TextUtils.isEmpty(sessionId))
										new LoginPrefsStore().setSessionId(sessionId);
									AppUtil.showToast(resObj.getString("message"));
									return;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Reached on transport failure, a parse error, or a missing
							// "sessionId" or "message".
							bindTimer.isRun = false;
							AppUtil.showToast("验证码发送失败！");
						}
					});
					return;
				}
				// No format check here, because showUnbindState prefills and disables the field
				// when a bound address is known. The code request sends the stored account, not
				// the field's text.
				if(actionType == actionUnbind){
					boundEmail = emailEditText.getText().toString();
					getCodeTimerText.setText(String.format(timerFormat, SdkConfig.getInstance().getCodeCountdownSeconds()));
					showCodeButton(false);
					oldEmailTimer.isRun = true;
					oldEmailTimer.startCount(SdkConfig.getInstance().getCodeCountdownSeconds(), actionType);
					SnailLoginManager.requestCodeForVerifyOldEmail(mainActivity, sr.getFullAccount(), new SnailSDK.Callback() {
						
						@Override
						public void onCallback(boolean successed, String response, String[] arrParams,
								String msg) {
							if(successed){
								try {
									JSONObject resObj = new JSONObject(response);
									AppUtil.showToast(resObj.getString("message"));
									return;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							oldEmailTimer.isRun = false;
							AppUtil.showToast("验证码发送失败！");
						}
					});
				    return;
				}
				if(actionType == actionRebind){
					// The new address is validated the same way as in to-bind mode.
					if(!EmailValidator.isValidEmail(emailEditText.getText().toString())){
						AppUtil.showToast("您输入的邮箱格式不正确！");
						return;
					}
					boundEmail = emailEditText.getText().toString();
					getCodeTimerText.setText(String.format(timerFormat, SdkConfig.getInstance().getCodeCountdownSeconds()));
					showCodeButton(false);
					newEmailTimer.isRun = true;
					newEmailTimer.startCount(SdkConfig.getInstance().getCodeCountdownSeconds(), actionType);
					// Sends both the stored account and the new address.
					SnailLoginManager.requestCodeForVerifyNewEmail(mainActivity, sr.getFullAccount(), boundEmail,  new SnailSDK.Callback() {
						
						@Override
						public void onCallback(boolean successed, String response, String[] arrParams,
								String msg) {
							if(successed){
								try {
									JSONObject resObj = new JSONObject(response);
									AppUtil.showToast(resObj.getString("message"));
									return;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							newEmailTimer.isRun = false;
							AppUtil.showToast("验证码发送失败！");
						}
					});
				}
				
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SharedReader sr = new SharedReader();
				// An empty email or an empty code stops here, before any request is sent.
				String email = emailEditText.getText().toString();
				String code = codeEditText.getText().toString();
				if(TextUtils.isEmpty(email)){
					AppUtil.showToast("用户名不能为空！");
					return;
				}
				if(TextUtils.isEmpty(code)){
					AppUtil.showToast("验证码不能为空！");
					return;
				}
				if(actionType == actionToBind){
					// msgcode 1 counts as success. Any other msgcode shows the server's "msg". A
					// transport failure or parse error shows the failure text followed by msg.
					SnailLoginManager.uniteBindEmail(mainActivity, boundEmail, code, new SnailSDK.Callback() {
						@Override
						public void onCallback(boolean successed, String response, String[] arrParams,
								String msg) {
							if(successed){
								try {
									JSONObject resObj = new JSONObject(response);
									if(resObj.optInt("msgcode", 0) == 1){
										showBound(boundEmail);
										// With isRun cleared, the next visit to to-bind mode shows
										// the get-code button even if the countdown still has time
										// left.
										bindTimer.isRun = false;
										AppUtil.showToast("绑定成功");
										return;
									}
									AppUtil.showToast(resObj.getString("msg"));
									return;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							AppUtil.showToast("绑定失败"+msg);
						}
					});
					return;
				}
				if(actionType == actionUnbind){
					// Sends the address captured when the old-email code was requested.
					SnailLoginManager.unbindEmail(mainActivity, sr.getFullAccount(), boundEmail, code, new SnailSDK.Callback() {
						
						@Override
						public void onCallback(boolean successed, String response, String[] arrParams,
								String msg) {
							if(successed){
								try {
									JSONObject resObj = new JSONObject(response);
									if(resObj.optInt("msgcode", 0) == 1){
										// A verified unbind moves straight into rebind mode with
										// an empty field, ready for the new address.
										showRebindState();
										oldEmailTimer.isRun = false;
										AppUtil.showToast("解绑成功");
										return;
									}
									AppUtil.showToast(resObj.getString("msg"));
									return;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							AppUtil.showToast("解绑失败 "+msg);
						}
					});
					return;
				}
				if(actionType == actionRebind){
					// Sends the new address captured at get-code time together with the code.
					SnailLoginManager.changeEmail(mainActivity, sr.getFullAccount(), boundEmail, code, new SnailSDK.Callback() {
						
						@Override
						public void onCallback(boolean successed, String response, String[] arrParams,
								String msg) {
							if(successed){
								try {
									JSONObject resObj = new JSONObject(response);
									if(resObj.optInt("msgcode", 0) == 1){
										// Re-read from the field, so the bound panel shows the
										// current text. This can differ from the address the code
										// was sent to if the field was edited afterwards.
										boundEmail = emailEditText.getText().toString();
										showBound(boundEmail);
										newEmailTimer.isRun = false;
										AppUtil.showToast("变更成功");
										return;
									}
									AppUtil.showToast(resObj.getString("msg"));
									return;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							AppUtil.showToast("变更失败"+msg);
						}
					});
					return;
				}
				
			}
		});
	}
	
	/**
	 * 加载中
	 */
	void showLoading(){
		// Both panels are hidden, so no action is possible while bind info loads.
		progressBar.setVisibility(View.VISIBLE);
		toBindLayout.setVisibility(View.GONE);
		boundLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 已绑定状态
	 * @param email
	 */
	private void showBound(String email){
		// Also updates the shared static, so a later unbind prefills this address.
		boundEmail = email;
		progressBar.setVisibility(View.GONE);
		boundLayout.setVisibility(View.VISIBLE);
		toBindLayout.setVisibility(View.GONE);
		bindTitleText.setText("绑定的邮箱号");
		boundTipsText.setText("绑定的邮箱 : " + email);
	}
	
	/**
	 * 变更绑定，解绑验证状态
	 */
	private void showUnbindState(){
		progressBar.setVisibility(View.GONE);
		boundLayout.setVisibility(View.GONE);
		toBindLayout.setVisibility(View.VISIBLE);
		actionType = actionUnbind;
		// Locks the field to the bound address. With no known address, the field keeps its earlier
		// text and enabled state.
		if(!TextUtils.isEmpty(boundEmail)){
			emailEditText.setText(boundEmail);
			emailEditText.setEnabled(false);
		}
		codeEditText.setText("");
		submitButton.setText(getStringByName("snail_bind_change_btn"));
		bindTitleText.setText(getStringByName("snail_bind_email"));
		emailEditText.setHint(getStringByName("snail_common_hint_email"));
		// A countdown from an earlier visit resumes only while isRun is set and time is left. For
		// example, sTimeLeft 25 with isRun true shows 25 seconds; 0 seconds or isRun false brings
		// the button back.
		if(oldEmailTimer.sTimeLeft > 0 && oldEmailTimer.isRun){
			getCodeTimerText.setText(String.format(timerFormat, oldEmailTimer.sTimeLeft));
			showCodeButton(false);
		}else{
			showCodeButton(true);
		}
	}
	
	/**
	 * 绑定邮箱验证状态
	 */
	private void showToBindState(){
		progressBar.setVisibility(View.GONE);
		boundLayout.setVisibility(View.GONE);
		toBindLayout.setVisibility(View.VISIBLE);
		actionType = actionToBind;
		// Prefills only when an address is known. setEnabled(true) undoes the lock set by
		// showUnbindState.
		if(!TextUtils.isEmpty(boundEmail)){
			emailEditText.setText(boundEmail);
			emailEditText.setEnabled(true);
		}
		codeEditText.setText("");
		submitButton.setText(getStringByName("snail_bind_btn"));
		bindTitleText.setText(getStringByName("snail_bind_email"));
		emailEditText.setHint(getStringByName("snail_common_hint_email"));
		// Same resume rule as unbind mode, but read from bindTimer.
		if(bindTimer.sTimeLeft > 0 && bindTimer.isRun){
			getCodeTimerText.setText(String.format(timerFormat, bindTimer.sTimeLeft));
			showCodeButton(false);
		}else{
			showCodeButton(true);
		}
	}
	
	/**
	 * 重新绑定验证状态
	 */
	private void showRebindState(){
		progressBar.setVisibility(View.GONE);
		boundLayout.setVisibility(View.GONE);
		toBindLayout.setVisibility(View.VISIBLE);
		actionType = actionRebind;
		// Always starts empty and enabled, so the new address has to be typed.
		emailEditText.setText("");
		emailEditText.setEnabled(true);
		codeEditText.setText("");
		submitButton.setText(getStringByName("snail_bind_btn"));
		bindTitleText.setText(getStringByName("snail_bind_email"));
		emailEditText.setHint(getStringByName("snail_common_hint_email"));
		// Same resume rule, read from newEmailTimer.
		if(newEmailTimer.sTimeLeft > 0 && newEmailTimer.isRun){
			getCodeTimerText.setText(String.format(timerFormat, newEmailTimer.sTimeLeft));
			showCodeButton(false);
		}else{
			showCodeButton(true);
		}
	}
	
	// Entry points for SnailFragmentBindEmailClickListener
	void restoreViewData(){
		// Each entry point forwards to the show method of its mode, which also sets actionType.
		showToBindState();
	}

	void restoreUnbindViewData(){
		showUnbindState();
	}

	void showRebindingView(){
		showRebindState();
	}

	/**
	 * 是否显示获取验证码按钮，否则显示倒计时
	 * @param isShow
	 */
	void showCodeButton(Boolean isShow){
		// After every call exactly one of the two views is visible.
		if(isShow){
			getCodeTimerText.setVisibility(View.GONE);
			getCodeButton.setVisibility(View.VISIBLE);
		}else{
			getCodeTimerText.setVisibility(View.VISIBLE);
			getCodeButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void notifyUIRefresh(int timeSecond, String stringParam) {
		// Ticks from another mode's timer are ignored, so only the showing mode updates the text.
		// == matches only the same string instance that was given to startCount.
		if(stringParam == actionType){
			getCodeTimerText.setText(String.format(timerFormat, timeSecond));
		}
	}
	@Override
	public void notifyCountFinish(String stringParam) {
		// Only the showing mode's timer brings the get-code button back. isRun is cleared only on the
		// timer whose tag matches.
		if(stringParam == actionType){
			showCodeButton(true);
		}
		// Each tag maps to one timer: to-bind to bindTimer, unbind to oldEmailTimer, rebind to
		// newEmailTimer.
		if(stringParam == actionToBind){
			bindTimer.isRun = false;
		}else if(stringParam == actionUnbind){
			oldEmailTimer.isRun = false;
		}else if(stringParam == actionRebind){
			newEmailTimer.isRun = false;
		}
	}

	@Override
	public void onDestroyView() {
		// Removing the listeners stops timer callbacks from reaching this fragment's views once
		// they are gone.
		super.onDestroyView();
		// The static timers outlive this view; onActivityCreated points them at the next one.
		bindTimer.removeTimeTaskListener();
		oldEmailTimer.removeTimeTaskListener();
		newEmailTimer.removeTimeTaskListener();
	}
}
