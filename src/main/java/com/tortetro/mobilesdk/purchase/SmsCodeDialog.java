/*
 * Shows a dialog that asks for an SMS verification code before completing a purchase that uses the
 * vouchers selected in the VoucherManager singleton. The send button disables itself, starts a
 * TimerCountTask countdown and asks the server for a code; the timer calls back through
 * notifyUIRefresh and notifyCountFinish to relabel and re-enable the button. The pay button passes
 * the code, voucher ids and selected voucher id to GameSdkServerUtil.buyProduct, while the back
 * button reopens a PurchaseDialog with the same order. VoucherManager must already hold parsed
 * vouchers, since bindViews reads its names and source data.
 */
package com.tortetro.mobilesdk.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.sdkcore.entry.OrderInfo;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.model.SnailOrdinaryListener;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.tortetro.sdkcore.util.TimerCountTask;

/**
 *
 * 输入验证码支付
 */
public final class SmsCodeDialog extends Dialog implements
        TimerCountTask.OnTimerTaskListener {

    /**
     * Shared singleton, read for the prompt text and for the voucher ids sent with the purchase.
     */
    VoucherManager voucherManager;

    /**
     * 支付信息实体类
     */
    OrderInfo payEntry;

    /**
     * 验证码
     */
    EditText codeInput;

    /**
     * 发送验证码按钮
     */
    Button sendCodeButton;

    /**
     * 倒计时器
     */
    TimerCountTask countdownTimer;

    /**
     * Owning activity, kept for resource lookups and for opening the next dialog or purchase call.
     */
    Activity activity;

    boolean isRecharge;

    @SuppressLint("NewApi")
    public SmsCodeDialog(Activity context, boolean isRecharge,
                         OrderInfo payEntry) {
        super(context,
                AppUtil.getResId(context, "SnailBuyActivity", "style"));
        int width;
        int height;
        Display display = context.getWindowManager()
                .getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        Point size = new Point();
        display.getSize(size);
        // Wider than tall gives 60% width and 83% height, otherwise 90% and 50%; a 1920x1080
        // screen gives 1152x896, and a 1080x1920 one gives 972x960.
        if (size.x > size.y) {
            width = (int) (size.x * 0.6f);
            height = (int) (size.y * 0.83f);
        } else {
            width = (int) (size.x * 0.9f);
            height = (int) (size.y * 0.5f);
        }
        lp.width = width;
        lp.height = height;
        LogUtil.d("TAG", "DialogSnailSms width is " + width + "height is "
                + height);
        // Window size is applied before the layout is set, and fields are assigned before
        // bindViews, which reads voucherManager and activity.
        getWindow().setAttributes(lp);
        setContentView(AppUtil.getLayoutResId(context, "snail_sms_dialog"));
        voucherManager = VoucherManager.getInstance();
        this.payEntry = payEntry;
        this.isRecharge = isRecharge;
        activity = context;
        bindViews();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        ((TextView) findViewById(AppUtil.getResId(getContext(),
                "text_tip_sms", "id"))).setText(String.format(
                "为了保护您的账号安全,在使用%s时,请点击获取验证码按钮向您的手机(%s)发送验证码!",
                voucherManager.getVoucherNames(),
                voucherManager.getSourceData()));
        codeInput = (EditText) findViewById(AppUtil.getResId(getContext(),
                "txt_code", "id"));
        sendCodeButton = (Button) findViewById(AppUtil.getResId(getContext(),
                "btn_send_sms", "id"));
        sendCodeButton.setText(AppUtil.getResId(activity,
                "snail_gain_check", "string"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCodeButton.setEnabled(false);
                // The countdown starts as soon as the request is sent, so the button stays
                // disabled until notifyCountFinish unless the server reply below re-enables it.
                countdownTimer.startCount(SdkConfig.getInstance()
                        .getCodeCountdownSeconds(), null);
                GameSdkServerUtil.requestSmsCode(
                        voucherManager.getSourceData(),
                        new SnailOrdinaryListener() {
                            @Override
                            public void result(int result) {
                                // Zero means the code was sent; on -7, -16 or any other result the
                                // timer's isRun flag is cleared and the button is re-enabled so
                                // the user can retry, and the two listed codes each show a
                                // different number.
                                switch (result) {
                                    case 0:
                                        AppUtil.showToast("验证码发送成功！");
                                        break;
                                    case -7:
                                        countdownTimer.isRun = false;
                                        AppUtil.showToast("服务器返回数据异常"
                                                + AppUtil.formatBracketed(1121));
                                        sendCodeButton.setEnabled(true);
                                        break;
                                    case -16:
                                        countdownTimer.isRun = false;
                                        AppUtil.showToast("服务器返回数据异常"
                                                + AppUtil.formatBracketed(1122));
                                        sendCodeButton.setEnabled(true);
                                        break;
                                    default:
                                        countdownTimer.isRun = false;
                                        AppUtil.showToast("获取验证码失败！");
                                        sendCodeButton.setEnabled(true);
                                        break;
                                }
                            }
                        });
            }
        });
        // The timer is created after the send listener is attached, which works because the
        // listener only reads countdownTimer when clicked.
        countdownTimer = new TimerCountTask();
        countdownTimer.setOnTimerTaskListener(this);
        countdownTimer.isRun = true;
        ((Button) findViewById(AppUtil.getResId(getContext(),
                "btn_back", "id"))).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                PurchaseDialog dialog = new PurchaseDialog(activity, payEntry, isRecharge);
                dialog.show();
            }
        });
        ((Button) findViewById(AppUtil.getResId(getContext(),
                "btn_pay", "id"))).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = codeInput.getEditableText().toString();
                // Emptiness is checked before spaces are removed, so input made only of spaces
                // passes here and is sent as an empty code.
                if (TextUtils.isEmpty(code)) {
                    AppUtil.showToast("验证码不能为空！");
                    return;
                }
                // Dismissing triggers onStop, which detaches this dialog from the timer.
                dismiss();
                code = code.replace(" ", "");
                GameSdkServerUtil.buyProduct(activity, isRecharge, payEntry,
                        voucherManager.getVoucherIds(), code,
                        voucherManager.getSelectedVoucherId());
            }
        });
    }

    @Override
    protected void onStop() {
        // Detaching the listener and clearing isRun stop further button updates once the dialog is
        // gone.
        countdownTimer.removeTimeTaskListener();
        countdownTimer.isRun = false;
        super.onStop();
    }

    @Override
    public void notifyUIRefresh(int second, String orderId) {
        // Called on each tick with the seconds left; 42 gives "42秒后再获取".
        sendCodeButton.setText(String.format("%s秒后再获取", second));
    }

    @Override
    public void notifyCountFinish(String orderId) {
        // Restores the button to its enabled state and original label when the countdown ends.
        sendCodeButton.setEnabled(true);
        sendCodeButton.setText(AppUtil.getResId(activity,
                "snail_gain_check", "string"));
    }

}
