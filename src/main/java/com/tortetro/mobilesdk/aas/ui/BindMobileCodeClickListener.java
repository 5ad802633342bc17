/*
 * Handles the get-code button for all three modes of the bind form. It checks the phone field,
 * stores the number in the fragment's static phoneNumber, shows the countdown text in place of the
 * button, and starts the timer that matches fragment.currentType. Only then does it ask for the
 * SMS: bind mode goes through MobileBindLogic.sendMobileCode, unbind through
 * requestSMSForVerifyOldPhone and rebind through requestSMSForVerifyNewPhone. On failure the
 * matching timer's isRun flag is cleared, so the fragment offers the button again the next time
 * that mode is shown.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.text.TextUtils;
import android.view.View;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.EmailValidator;
import com.tortetro.sdklogic.bind.MobileBindLogic;
import com.tortetro.sdklogic.open.listener.OnGetMobileCodeListener;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

import org.json.JSONObject;

final class BindMobileCodeClickListener implements View.OnClickListener {
    BindMobileCodeClickListener(SnailFragmentBindMobile mobile) {
        this.fragment = mobile;
    }

    final SnailFragmentBindMobile fragment;
    public final void onClick(View v) {
    	// The empty check comes before the mode check, so an empty field never starts any timer in
    	// any mode.
    	if(TextUtils.isEmpty(this.fragment.phoneEdit.getText().toString())){
    		AppUtil.showToast("手机号码不能为空！");
    	} else if(this.fragment.currentType == SnailFragmentBindMobile.TYPE_BIND) {
    		if(!EmailValidator.isMobileNumber(this.fragment.phoneEdit.getText().toString())){
    			AppUtil.showToast("您输入的手机号码格式不正确！");
    			return;
    		}
            // The static phoneNumber is shared with the fragment, whose show*State methods prefill
            // the phone field from it.
            SnailFragmentBindMobile.phoneNumber = this.fragment.phoneEdit.getText().toString();
            // The text is set before updateCodeButton(false) makes it visible, so the first frame
            // shows the full count; with 60 seconds it reads "60秒后再获取".
            this.fragment.timerText.setText(String.format(this.fragment.timerFormat, SdkConfig.getInstance().getCodeCountdownSeconds()));
            this.fragment.updateCodeButton(false);
            // With isRun set, leaving bind mode and coming back while sTimeLeft is above zero
            // makes showBindState restore the countdown instead of the button.
            SnailFragmentBindMobile.bindTimer.isRun = true;
            // The current type goes with the count; the fragment's timer callbacks compare their
            // from argument against the type constants.
            SnailFragmentBindMobile.bindTimer.startCount(SdkConfig.getInstance().getCodeCountdownSeconds(), this.fragment.currentType);
            MobileBindLogic.sendMobileCode(SnailFragmentBindMobile.phoneNumber, new OnGetMobileCodeListener() {
                @Override
                public void onSuccess() {
                    AppUtil.showToast("验证码发送成功！");
                }

                @Override
                public void onFailure(int stateCode, String information) {
                    // State code 10 also leaves the screen, the same reaction the fragment has to
                    // code 10 when loading the bound number.
                    if(stateCode == 10){
                		fragment.mainActivity.onBackPressed();
                	}
                    // notifyCountFinish with the current type shows the button again while bind
                    // mode is on screen and clears bindTimer.isRun.
                    fragment.notifyCountFinish(fragment.currentType);
                    AppUtil.showToast(information);
                }
            });
    	} else if(this.fragment.currentType == SnailFragmentBindMobile.TYPE_UNBIND){
    		SnailFragmentBindMobile.phoneNumber = this.fragment.phoneEdit.getText().toString();
    		this.fragment.timerText.setText(String.format(this.fragment.timerFormat, SdkConfig.getInstance().getCodeCountdownSeconds()));
    		this.fragment.updateCodeButton(false);
    		SnailFragmentBindMobile.unbindTimer.isRun = true;
    		SnailFragmentBindMobile.unbindTimer.startCount(SdkConfig.getInstance().getCodeCountdownSeconds(), this.fragment.currentType);
    		SnailLoginManager.requestSMSForVerifyOldPhone(this.fragment.mainActivity, SnailFragmentBindMobile.phoneNumber, new SnailSDK.Callback() {
				
				@Override
				public void onCallback(boolean success, String message, String[] phoneNums,
						String errorMessage) {
					if(success){
						try {
							// A successful reply is read as JSON, and its "message" field is the
							// toast text.
							JSONObject object = new JSONObject(message);
							String msg = object.getString("message");
							AppUtil.showToast(msg);
						} catch (Exception e) {
							// A reply that is not JSON or lacks "message" counts as a failure, and
							// clearing isRun makes showChangeState offer the button on the next
							// entry.
							SnailFragmentBindMobile.unbindTimer.isRun = false;
							e.printStackTrace();
							AppUtil.showToast("验证码发送失败！");
						}
					} else {
						SnailFragmentBindMobile.unbindTimer.isRun = false;
						AppUtil.showToast("验证码发送失败！");
					}
				}
			});
    	} else if(this.fragment.currentType == SnailFragmentBindMobile.TYPE_REBIND){
    		// Rebind validates the format like bind mode, because showRebindState clears the field
    		// for a newly typed number.
    		if(!EmailValidator.isMobileNumber(this.fragment.phoneEdit.getText().toString())){
    			AppUtil.showToast("您输入的手机号码格式不正确！");
    			return;
    		}
            SnailFragmentBindMobile.phoneNumber = this.fragment.phoneEdit.getText().toString();
            this.fragment.timerText.setText(String.format(this.fragment.timerFormat, SdkConfig.getInstance().getCodeCountdownSeconds()));
            this.fragment.updateCodeButton(false);
            SnailFragmentBindMobile.rebindTimer.isRun = true;
            SnailFragmentBindMobile.rebindTimer.startCount(SdkConfig.getInstance().getCodeCountdownSeconds(), this.fragment.currentType);
            SnailLoginManager.requestSMSForVerifyNewPhone(this.fragment.mainActivity, SnailFragmentBindMobile.phoneNumber, new SnailSDK.Callback() {
				
				@Override
				public void onCallback(boolean success, String message, String[] phoneNums,
						String errorMessage) {
					if(success){
						try {
							JSONObject object = new JSONObject(message);
							String msg = object.getString("message");
							AppUtil.showToast(msg);
						} catch (Exception e) {
							SnailFragmentBindMobile.rebindTimer.isRun = false;
							e.printStackTrace();
							AppUtil.showToast("验证码发送失败！");
						}
					} else {
						SnailFragmentBindMobile.rebindTimer.isRun = false;
						AppUtil.showToast("验证码发送失败！");
					}
				}
			});
    	}
    }
}
