/*
 * Redemption-code screen: with no logged-in user it goes back at once; otherwise it wires the back
 * button and a submit that checks the inputs and calls SdkServerUtil.exchange with the code, the
 * password and the exchange parameter from SdkConfig. The result code is mapped to a toast. On
 * success both fields are cleared and the screen closes.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.model.SnailOrdinaryListener;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;

/**
 * 兑换。
 */
public class SnailFragmentExchange extends SnailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.d("TAG", "SnailFragmentExchange onCreateView");

        return inflater.inflate(getLayoutResId("snail_user_center_exchange"), container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d("TAG", "SnailFragmentExchange onActivityCreated");

        // The login gate runs before any view lookup, so no listener is attached when logged out.
        if (!isLoggedIn()) {
            mainActivity.onBackPressed();
            return;
        }
        final LinearLayout backButton = (LinearLayout) findViewByName("back_btn");
        final EditText exchangeEdit = (EditText) findViewByName("snail_userc_exchange_editTxt");
        final EditText exchangePwdEdit = (EditText) findViewByName("snail_userc_exchangepwd_editTxt");
        final Button submit = (Button) findViewByName("snail_userc_exchange_submit");
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        submit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String code = exchangeEdit.getText().toString();
                // The password is not validated, so an empty string is sent as it is.
                String pwd = exchangePwdEdit.getText().toString();

                // The code check comes before the parameter check, so an empty code is reported
                // first.
                if (TextUtils.isEmpty(code)) {
                    AppUtil.showToast("兑换码不能为空！");
                    return;
                }

                // The exchange parameter comes from SdkConfig, and without it the submit stops
                // with a toast.
                if (TextUtils.isEmpty(SdkConfig.getInstance().getExchangeParam())) {
                    AppUtil.showToast("兑换参数存在异常");
                    return;
                }

                // The parameter is read again from SdkConfig at call time rather than reused from
                // the check above.
                SdkServerUtil.exchange(code, pwd, SdkConfig.getInstance().getExchangeParam(), new SnailOrdinaryListener() {

                    @Override
                    public void result(int ec) {
                        // Code 0 clears both inputs and closes the screen, -16 reports a
                        // connection failure, -7 reports a data error tagged with 112, and any
                        // other code gives the generic failure toast.
                        switch (ec) {
                            case 0:
                                AppUtil.showToast("兑换成功");
                                exchangeEdit.setText("");
                                exchangePwdEdit.setText("");
                                mainActivity.onBackPressed();
                                break;
                            case -16:
                                AppUtil.showToast("无法连接服务器");
                                break;
                            case -7:
                                AppUtil.showToast("服务器返回数据异常"
                                        + AppUtil.formatBracketed(112));
                                break;
                            default:
                                AppUtil.showToast("兑换失败");
                        }
                    }
                });
            }
        });
    }
}
