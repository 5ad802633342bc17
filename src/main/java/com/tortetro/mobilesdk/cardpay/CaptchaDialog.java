/*
 * Shows a modal captcha prompt sized to the screen, fetches its image through CaptchaLoader when
 * opened and on every tap of the image, and reports the typed code or a cancel through the static
 * activeCallback. The Back key cannot close it. It closes either through the validate button with
 * non-empty text, which calls callback, or through the close button or a failed load, both of
 * which call cancle first.
 */
package com.tortetro.mobilesdk.cardpay;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;

public final class CaptchaDialog extends Dialog {

	private LoadingDialog loadingDialog;
	EditText captchaInput;
	private ImageView captchaImage;
	private Button validateButton;
	private TorteTroCardPay cardPay;
	private View closeButton;
	/**
	 * Static, so every dialog instance shares it; each constructor overwrites it, and the
	 * validate, close and load-failure handlers all call whichever callback the most recent dialog
	 * stored.
	 */
	public static SnailCaptchaDialogCallback activeCallback;

	public CaptchaDialog(Activity context, TorteTroCardPay cardPay,
			SnailCaptchaDialogCallback snailCaptchaDialogCallback) {
		super(context, AppUtil.getResId(context, "SnailBuyActivity", "style"));
		
		 Display display = context.getWindowManager().getDefaultDisplay();   
		 WindowManager.LayoutParams lp = getWindow().getAttributes();
		Point size = new Point();
		display.getSize(size);

		int width = size.x;
		int height = size.y;

		// Landscape gets 60% by 70% of the display and portrait gets 90% by 50%; for example,
		// 1920x1080 gives 1152x756 and 1080x1920 gives 972x960. A square display takes the
		// portrait branch.
		if (width > height) {
			lp.width = (int) (size.x * 0.6f);
			lp.height = (int) (size.y * 0.7f);
		} else {
			lp.width = (int) (size.x * 0.9f);
			lp.height = (int) (size.y * 0.5f);
		}

		LogUtil.d("TAG", "DialogSnailTicket width is " + lp.width + "height is " + lp.height);
		
		getWindow().setAttributes(lp);   
		setContentView(AppUtil.getLayoutResId(context,
				"snail_captcha_dialog"));
		loadingDialog = new LoadingDialog(context);
		setCancelable(false);
		// The views and the loading dialog must exist before loadCaptcha, whose handlers show the
		// spinner and set the image. activeCallback is stored before the load so that a failed
		// load can call cancle on it.
		initViews();
		activeCallback = snailCaptchaDialogCallback;
		loadCaptcha();
	}

	private void initViews() {
		validateButton = (Button) findViewById(AppUtil.getResId(getContext(),
				"snail_catpcha_dialog_validate", "id"));
		captchaInput = (EditText) findViewById(AppUtil.getResId(getContext(),
				"snail_catpcha_dialog_captcha", "id"));
		captchaImage = (ImageView) findViewById(AppUtil.getResId(getContext(),
				"snail_catpcha_dialog_captcha_view", "id"));
		closeButton = findViewById(AppUtil.getResId(getContext(),
				"snail_captcha_dialog_close", "id"));
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelAndDismiss();
			}
		});
		// Tapping the image requests a fresh one, and the spinner stays up until the response
		// arrives.
		captchaImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCaptcha();
			}
		});
		validateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String captcha = captchaInput.getText().toString();
				// Empty input keeps the dialog open. Only a non-empty code reaches the callback,
				// and this path closes without calling cancle.
				if (TextUtils.isEmpty(captcha)) {
					AppUtil.showToast("验证码不能为空！");
				} else {
					activeCallback.callback(captcha);
					dismiss();
				}
			}
		});
	}

	void loadCaptcha() {
		loadingDialog.show();
		CaptchaLoader captchaLoader = new CaptchaLoader();
		captchaLoader.loadCaptcha(new GetTorteTroCardCaptchaListener() {

			@Override
			public void hasCaptcha(Bitmap bitmap) {
				loadingDialog.dismiss();
				captchaImage.setImageBitmap(bitmap);
			}

			@Override
			public void notCaptcha() {
				loadingDialog.dismiss();
				AppUtil.showToast("操作失败");
				cancelAndDismiss();
			}

			@Override
			public void getCaptchaError() {
				loadingDialog.dismiss();
				AppUtil.showToast("网络连接异常");
				cancelAndDismiss();
			}
		});
	}
	
	/**
	 * Every close path except a successful validation goes through here, so the caller hears of
	 * the cancel before the window goes away.
	 */
	private void cancelAndDismiss(){
		activeCallback.cancle();
		super.dismiss();
	}
}
