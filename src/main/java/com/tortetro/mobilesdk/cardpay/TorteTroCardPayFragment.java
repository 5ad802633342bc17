/*
 * Collects a card number and password, then fetches a captcha to decide the next step. If the
 * server says none is needed, it submits at once; otherwise it opens CaptchaDialog and submits
 * once a code is entered. Submission goes through CardPaySubmitter and reports to the static
 * payListener, and the host activity finishes on success. The card details travel in a
 * TorteTroCardPay taken from the fragment arguments.
 */
package com.tortetro.mobilesdk.cardpay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tortetro.mobilesdk.aas.ui.SnailFragment;
import com.tortetro.mobilesdk.open.OnTorteTroCardPayListener;
import com.tortetro.sdkcore.util.AppUtil;

public class TorteTroCardPayFragment extends SnailFragment {

	private static final String TAG = "TorteTroCardPayFragment";
	private static String ARG_GAME_CARD_PAY = "gameCardPay";
	TorteTroCardPay cardPay;
	EditText cardNoInput;
	EditText passwordInput;
	private Button payButton;
	private View backButton;
	LoadingDialog loadingDialog;
	public static OnTorteTroCardPayListener payListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(getLayoutResId("snail_game_card_pay_fragment"), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		// Requires arguments that hold a parcelable under gameCardPay; getArguments returns null
		// when none were set.
		cardPay = args.getParcelable(ARG_GAME_CARD_PAY);
		loadingDialog = new LoadingDialog(mainActivity);
		initViews();	
	}

	private void initViews() {
		cardNoInput = (EditText) findViewByName("snail_game_card_no_input");
		passwordInput = (EditText) findViewByName("snail_game_card_password_input");
		payButton = (Button) findViewByName("snail_game_card_topay");
		payButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	final String cardNo = cardNoInput.getText().toString();
            	final String cardPassword = passwordInput.getText().toString();
            	// Only emptiness is checked here; the 16-character length rule is applied later in
            	// submitPay.
            	if(TextUtils.isEmpty(cardNo)||TextUtils.isEmpty(cardPassword)){
            		AppUtil.showToast("卡号或密码不能为空");
            	}else{
            		loadingDialog.show();
            		CaptchaLoader captchaLoader = new CaptchaLoader();
            		captchaLoader.loadCaptcha(new GetTorteTroCardCaptchaListener() {
						
						@Override
						public void hasCaptcha(Bitmap bitmap) {
							loadingDialog.dismiss();
							cardPay.setCardNo(cardNo);
							cardPay.setCardPassword(cardPassword);
							// The entered code is stored on cardPay before submitPay runs.
							// Cancelling the dialog leaves this screen as it is, because cancle
							// does nothing.
							CaptchaDialog dialog = new CaptchaDialog(mainActivity, cardPay, new SnailCaptchaDialogCallback() {
								@Override
								public void callback(String captchaCode) {
									cardPay.setCaptcha(captchaCode);
									submitPay();
								}
								@Override
								public void cancle() {
								}
							});
							dialog.show();
						}
						
						@Override
						public void notCaptcha() {
							loadingDialog.dismiss();
							// When no captcha is required, the submit goes ahead without setting a
							// captcha on cardPay.
							submitPay();
						}

						@Override
						public void getCaptchaError() {
							loadingDialog.dismiss();
							// A failed fetch only shows a toast, and the user can tap pay again.
							AppUtil.showToast("网络连接异常");
						}
					});
            		
            	}
            }
        });		
		backButton = findViewByName("back_btn");
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.onBackPressed();
			}
		});
	}
	
	/**
	 * Reads the inputs again instead of using the values captured at click time, so any edits made
	 * while the captcha dialog was open are what get submitted.
	 */
	private void submitPay() {
		final String cardNo = cardNoInput.getText().toString();
    	final String cardPassword = passwordInput.getText().toString();
    	cardPay.setCardNo(cardNo);
    	cardPay.setCardPassword(cardPassword);
    	// Length is counted in characters, not digits: "1234567890123456" passes, while a
    	// 15-character number shows a toast and nothing is sent.
    	if(cardNo.length()!=16){
    		AppUtil.showToast("卡号位数不正确");
    	}else{
    		loadingDialog.show();
    		CardPaySubmitter submitter = new CardPaySubmitter();
    		submitter.submitPay(cardPay, new TorteTroCardPayListener() {
				@Override
				public void paySuccess() {
					loadingDialog.dismiss();
					AppUtil.showToast("支付成功");
					// payListener is set by SnailCommplatform.snailCardPay before the screen opens.
					payListener.paySuccess();
					// Finishing the host activity closes the payment screen after the caller has
					// been told of the success.
					mainActivity.finish();
				}
				@Override
				public void payFaild(int code) {
					// The failure toast is already shown by CardPaySubmitter.
					loadingDialog.dismiss();
					payListener.payFaild(code);
				}
    		});
    	}
	}

}
