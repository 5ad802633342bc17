/*
 * Runs the phone-binding screen. onActivityCreated creates the three static countdown timers the
 * first time and points them at this fragment. It then wires views and click listeners and shows a
 * spinner while MobileBindLogic fetches the bound number, whose reply chooses between the bound
 * view and the bind form. The form has three modes held in currentType (bind, unbind, rebind).
 * Each show*State method switches layouts, sets the mode and labels, and restores the countdown
 * from its own timer. The listener classes in this package read the package-private fields
 * directly and call back through enterChangeState and the other package methods.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.tortetro.sdkcore.util.TimerCountTask;
import com.tortetro.sdklogic.bind.MobileBindLogic;
import com.tortetro.sdklogic.open.listener.OnGetBindMobileNumListener;

/**
 * 手机绑定
 */
public class SnailFragmentBindMobile extends SnailFragment implements TimerCountTask.OnTimerTaskListener {
    /**
     * The layout is looked up by resource name through getLayoutResId and not attached to the
     * container here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("TAG","SnailFragmentBindMobile onCreateView");
        return inflater.inflate(getLayoutResId("snail_user_center_bind_account"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	LogUtil.d("TAG","SnailFragmentBindMobile onActivityCreated");
    	// The timers are static, so they are built only once and afterwards just reattached,
    	// letting a countdown started on an earlier view report to this one.
    	if(unbindTimer == null){
    		unbindTimer = new TimerCountTask();
    	}
    	unbindTimer.setOnTimerTaskListener(this);
    	if(rebindTimer == null){
    		rebindTimer = new TimerCountTask();
    	}
    	rebindTimer.setOnTimerTaskListener(this);
        if (bindTimer == null) {
            bindTimer = new TimerCountTask();
        }
        bindTimer.setOnTimerTaskListener(this);
    	// initViews must run before showLoading and the reply, because both dereference the views
    	// it finds.
    	initViews();
        showLoading();
        MobileBindLogic.getBindMobileNumber(new OnGetBindMobileNumListener() {
            @Override
            public void onBind(String mobilePhontNum) {
                // A bound number goes straight to the bound view, which also stores it for a later
                // switch to unbind mode.
                showBinded(mobilePhontNum);
            }

            @Override
            public void onFailure(int stateCode, String information) {
                // State code 3 shows the bind form. Every other code shows the server message as a
                // toast and takes the spinner down, and codes 10 and 11 also leave the screen.
                if (stateCode == 3) {
                	showBindState();
                } else{
                	if(stateCode == 10 || stateCode == 11){
                		mainActivity.onBackPressed();
                	} else {
                		hideLoading();
                	}
                    AppUtil.showToast(information);
				}
            }
        });
    }
    
    /**
     * Package-private so the click listeners in this package can read and change these views.
     */
    LinearLayout bindedLayout;
    LinearLayout toBindLayout;
    ProgressBar progressBar;
    EditText phoneEdit;
    EditText codeEdit;
    private Button getCodeButton;
    TextView phoneTxt;
    private Button changeSubmitButton;
    Button submitButton;
    TextView timerText;
    /**
     * Takes the remaining seconds as its one argument; 42 gives "42秒后再获取".
     */
    String timerFormat = "%s秒后再获取";
    TextView bindedTipsText;
    static TimerCountTask unbindTimer;
    static TimerCountTask rebindTimer;
    static TimerCountTask bindTimer;
    /**
     * Shared by the listeners and this fragment: the number last typed, sent or found bound.
     */
    static String phoneNumber;
    
    /**
     * Decides which timer and which SMS request the get-code button uses.
     */
    String currentType = TYPE_BIND;
    static String TYPE_BIND = "tobind";
    static String TYPE_UNBIND = "unbind";
    static String TYPE_REBIND = "rebind";

    private LinearLayout backLayout;
    
    private void initViews(){
    	// Clearing the shared number keeps a value from an earlier view out of the fields until
    	// the reply or a code request sets it again.
    	phoneNumber = "";
    	backLayout = (LinearLayout)this.findViewByName("back_btn");
    	bindedLayout = (LinearLayout)findViewByName("snail_user_center_bindedshow_lloyout");
    	toBindLayout = (LinearLayout)findViewByName("snail_user_center_tobind_lloyout");
    	progressBar = (ProgressBar) findViewByName("bindaccount_progress");
    	getCodeButton = (Button)findViewByName("snail_user_center_tobind_account_getcode");
    	submitButton = (Button)findViewByName("snail_user_center_unbind_tobind_submit");
        timerText = (TextView)findViewByName("snail_user_center_tobind_account_getcode_timer");
        bindedTipsText = (TextView)findViewByName("snail_user_center_binded_show_tips");
        codeEdit = (EditText) findViewByName("snail_user_center_tobind_account_code");
        phoneEdit = (EditText) findViewByName("snail_user_center_tobind_account");
        phoneTxt = (TextView)findViewByName("snail_bind_phone_txt");
        changeSubmitButton = (Button)findViewByName("snail_user_center_changebind_submit");
        // The layout is shared with the email screen, so the phone field gets its number input
        // type here.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        backLayout.setOnClickListener(new BindMobileBackClickListener(this));
        changeSubmitButton.setOnClickListener(new BindMobileChangeClickListener(this));
        getCodeButton.setOnClickListener(new BindMobileCodeClickListener(this));
        submitButton.setOnClickListener(new BindMobileClickListener(this));
    }
    
    void showLoading(){
    	progressBar.setVisibility(View.VISIBLE);
    	toBindLayout.setVisibility(View.GONE);
    	// Both layouts are hidden so only the spinner shows.
    	bindedLayout.setVisibility(View.GONE);
    }
    
    /**
     * Takes the spinner down and brings the form back with what was typed.
     */
    void hideLoading(){
    	progressBar.setVisibility(View.GONE);
    	toBindLayout.setVisibility(View.VISIBLE);
    }

    void refreshBindStatus(String number){
    	// Clearing isRun keeps a later showBindState from restoring a bind countdown after the
    	// bind has gone through.
    	bindTimer.isRun = false;
    	showBinded(number);
    }

    void showReBindFragment(){
    	showRebindState();
    }

    void onVerifyOldPhoneFailed(){
    	showChangeState();
    }

    private void showBinded(String number){
    	// The stored number is what showChangeState later puts into the locked phone field.
    	phoneNumber = number;
    	progressBar.setVisibility(View.GONE);
    	bindedLayout.setVisibility(View.VISIBLE);
    	toBindLayout.setVisibility(View.GONE);
    	phoneTxt.setText("绑定的手机号");
        bindedTipsText.setText("绑定的手机号 : " + number);
    }
    
    /**
     * Unbind mode: the field holds the bound number and is disabled. With an empty phoneNumber,
     * the field keeps whatever text and enabled state it already had.
     */
    private void showChangeState(){
    	progressBar.setVisibility(View.GONE);
    	bindedLayout.setVisibility(View.GONE);
    	toBindLayout.setVisibility(View.VISIBLE);
    	currentType = TYPE_UNBIND;
    	if(!TextUtils.isEmpty(phoneNumber)){
    		phoneEdit.setText(phoneNumber);
    		phoneEdit.setEnabled(false);
    	}
    	codeEdit.setText("");
    	submitButton.setText(getStringByName("snail_bind_change_btn"));
    	phoneTxt.setText(getStringByName("snail_bind_phone"));
    	phoneEdit.setHint(getStringByName("snail_common_hint_mobile"));
		// The countdown comes back only if the unbind timer is both running and above zero. For
		// example, sTimeLeft 42 with isRun true shows "42秒后再获取" and hides the button, while
		// sTimeLeft 0 or isRun false shows the button.
		if(unbindTimer.sTimeLeft > 0 && unbindTimer.isRun){
			timerText.setText(String.format(timerFormat, unbindTimer.sTimeLeft));
			updateCodeButton(false);
		} else {
			updateCodeButton(true);
		}
    }
    
    private void showBindState(){
    	progressBar.setVisibility(View.GONE);
    	bindedLayout.setVisibility(View.GONE);
    	toBindLayout.setVisibility(View.VISIBLE);
    	currentType = TYPE_BIND;
    	if(!TextUtils.isEmpty(phoneNumber)){
    		phoneEdit.setText(phoneNumber);
    		// Unlike unbind mode, the prefilled number stays editable.
    		phoneEdit.setEnabled(true);
    	}
    	codeEdit.setText("");
    	submitButton.setText(getStringByName("snail_bind_btn"));
    	phoneTxt.setText(getStringByName("snail_bind_phone"));
    	phoneEdit.setHint(getStringByName("snail_common_hint_mobile"));
		if(bindTimer.sTimeLeft > 0 && bindTimer.isRun){
			timerText.setText(String.format(timerFormat, bindTimer.sTimeLeft));
			updateCodeButton(false);
		} else {
			updateCodeButton(true);
		}
	}
    
    private void showRebindState(){
    	progressBar.setVisibility(View.GONE);
    	bindedLayout.setVisibility(View.GONE);
    	toBindLayout.setVisibility(View.VISIBLE);
    	currentType = TYPE_REBIND;
		// Rebind mode always starts with an empty, editable field for the new number.
		phoneEdit.setText("");
		phoneEdit.setEnabled(true);
    	codeEdit.setText("");
    	submitButton.setText(getStringByName("snail_bind_btn"));
    	phoneTxt.setText(getStringByName("snail_bind_phone"));
    	phoneEdit.setHint(getStringByName("snail_common_hint_mobile"));
		// The rebind timer is separate from the other two, so a countdown in one mode never blocks
		// the button in another.
		if(rebindTimer.sTimeLeft > 0 && rebindTimer.isRun){
			timerText.setText(String.format(timerFormat, rebindTimer.sTimeLeft));
			updateCodeButton(false);
		} else {
			updateCodeButton(true);
		}
	}
    
    void updateCodeButton(Boolean buttonState){
    	// Exactly one of the timer text and the get-code button is visible at any time.
    	if(buttonState){
    		timerText.setVisibility(View.GONE);
    		getCodeButton.setVisibility(View.VISIBLE);
    	} else {
    		timerText.setVisibility(View.VISIBLE);
    		getCodeButton.setVisibility(View.GONE);
    	}

    }
    
    @Override
	public void notifyUIRefresh(int remainTime, String from) {
    	// Only ticks from the timer of the mode on screen update the text, so a countdown still
    	// running for another mode cannot overwrite it.
    	if(from == currentType){
    		timerText.setText(String.format(timerFormat, remainTime));
    	}
	}

	@Override
	public void notifyCountFinish(String from) {
		// The button returns only for the mode on screen, but the finishing timer's isRun is
		// cleared in every case so that mode shows its button when entered later.
		if(from == currentType){
			updateCodeButton(true);
		}
		if(from == TYPE_BIND){
			bindTimer.isRun = false;
		} else if(from == TYPE_UNBIND){
			unbindTimer.isRun = false;
		} else if(from == TYPE_REBIND){
			rebindTimer.isRun = false;
		}
	}

	// Entry points for the click listeners declared in separate classes
	static void enterChangeState(SnailFragmentBindMobile fragment) {
		fragment.showChangeState();
	}

	static void enterRebindState(SnailFragmentBindMobile fragment) {
		fragment.showRebindState();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The static timers outlive this view; onActivityCreated points them at the next one.
		unbindTimer.removeTimeTaskListener();
		rebindTimer.removeTimeTaskListener();
		bindTimer.removeTimeTaskListener();
	}
}
