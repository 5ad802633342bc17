/*
 * Binds a mobile number to the current account by SMS code through the Snail login SDK, and
 * reports the outcome to a BindCallbackListener as an integer result code. The SDK callback first
 * checks whether the request got through. It then parses the JSON reply's msgcode and turns it
 * into one listener call.
 */
package com.tortetro.sdkcore.bind.mobile;

import com.tortetro.sdkcore.bind.BindManager;
import com.tortetro.sdkcore.open.BindCallbackListener;
import com.tortetro.sdkcore.util.LogUtil;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;

import org.json.JSONObject;

/**
 * Makes its SDK call with the context field it inherits from BindManager.
 */
public final class MobileBindHelper extends BindManager {

    public final void bindMobile(String mobile, String code, final BindCallbackListener listener) {
        SnailLoginManager.bindPhoneBySMS(this.context, mobile, code, new SnailSDK.Callback() {
            public void onCallback(boolean isSuccess, String resp, String[] datas, String errorMsg) {
                // A failed request reports 16 without parsing resp, so resp is read only on
                // success.
                if (!isSuccess) {
                    listener.onResult(16);
                    return;
                }
                try {
                    LogUtil.d("TAG", "bindMobile result is " + resp);
                    JSONObject json = new JSONObject(resp);
                    // getInt throws if msgcode is missing or not numeric; that lands in the catch,
                    // which reports ERROR.
                    int msgCode = json.getInt("msgcode");
                    // Maps the server's msgcode to the listener's result code
                    switch (msgCode) {
                        case 1:
                            listener.onResult(BindCallbackListener.SUCCESS);
                            return;
                        case 13126:
                            listener.onResult(10);
                            return;
                        case 54067:
                            listener.onResult(18);
                            return;
                        case 54069:
                            listener.onResult(19);
                            return;
                        case 54070:
                            listener.onResult(14);
                            return;
                        default:
                            listener.onResult(20);
                            return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResult(BindCallbackListener.ERROR);
                }
            }
        });
    }
}
