/*
 * Feedback screen that sends back to the login flow when no user is logged in, shows the
 * configured service phone on a call button that dials it, and submits a title and content through
 * SdkServerUtil.feedBack. The result code of the submission is mapped to a toast. On success both
 * fields are cleared and the screen closes.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.model.SnailOrdinaryListener;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;

/**
 * 问题反馈。
 */
public class SnailFragmentContact extends SnailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.d("TAG", "SnailFragmentContact onCreateView");
        return inflater.inflate(getLayoutResId("snail_user_center_contact"), container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d("TAG", "SnailFragmentContact onActivityCreated");

        // The login check runs before any view lookup, so no listener is attached for a logged-out
        // user.
        if (!isLoggedIn()) {
            mainActivity.onBackPressed();
            return;
        }

        final LinearLayout backButton = (LinearLayout) findViewByName("back_btn");
        final EditText title = (EditText) findViewByName("snail_userc_contact_editTxt1");
        final EditText content = (EditText) findViewByName("snail_userc_contact_editTxt2");
        final Button submit = (Button) findViewByName("snail_userc_contact_submit");
        final Button callBtn = (Button) findViewByName("snail_userc_contact_callbtn");

        // The same SdkConfig phone value is used for the button label and the dial URI, e.g.
        // "tel:" followed by the number.
        callBtn.setText(SdkConfig.getInstance().getServicePhone());

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        callBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // ACTION_CALL places the call directly and needs the CALL_PHONE permission; a
                    // failure to start it is caught and only logged, so the tap shows nothing.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + SdkConfig.getInstance().getServicePhone()));
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtil.d("TAG", e.getMessage(), e);
                }
            }
        });
        submit.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String titleC = title.getText().toString();
                String contentC = content.getText().toString();

                // If either field is empty, the submit returns silently with no toast and no
                // request; text made only of spaces still passes.
                if (titleC.length() <= 0 || contentC.length() <= 0) {
                    return;
                }

                SdkServerUtil.feedBack(titleC, contentC, new SnailOrdinaryListener() {

                    @Override
                    public void result(int ec) {
                        // Code 0 clears both fields and closes the screen, -16 reports a
                        // connection failure, -7 reports a data error, and any other code gives
                        // the generic failure toast.
                        switch (ec) {
                            case 0:
                                AppUtil.showToast("您的问题已反馈成功");
                                title.setText("");
                                content.setText("");
                                mainActivity.onBackPressed();
                                break;
                            case -16:
                                AppUtil.showToast("无法连接服务器");
                                break;
                            case -7:
                                // The message is suffixed with AppUtil's bracketed form of 111;
                                // the exchange screen uses 112 for the same case.
                                AppUtil.showToast("服务器返回数据异常"
                                        + AppUtil.formatBracketed(111));
                                break;
                            default:
                                AppUtil.showToast("反馈失败");
                        }
                    }
                });
            }
        });
    }
}
