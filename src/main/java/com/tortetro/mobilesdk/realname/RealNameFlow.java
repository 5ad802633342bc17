/*
 * Checks a user's real-name status and reports the outcome to one OnRealNameListener kept in a
 * static field. showRealName stores the listener and then takes one of three paths. It reports
 * CLOSED at once when the "espauth" item is missing or its status is not 1. It reports success
 * from a cached CERTIFIED status. Otherwise it asks the server through RealNameQuery. A server
 * result of FAILED or UNAUTHORIZED opens the certification screen and leaves the listener set, so
 * SnailRealNameFragment can report later; any other result goes to dispatchResult.
 */
package com.tortetro.mobilesdk.realname;

import android.app.Activity;

import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.open.OnRealNameListener;
import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;

public final class RealNameFlow {

    private static int UNAUTHORIZED = 1;
    private static final int CHECKING = 2;
    private static final int CERTIFIED = 3;
    private static int FAILED = 4;
    private static int CLOSED = 10;

    private static OnRealNameListener listener;

    private static void setListener(OnRealNameListener listener) {
        RealNameFlow.listener = listener;
    }

    public static boolean hasListener() {
        return listener != null;
    }

    /**
     * Maps the code to a listener method: 0 and CERTIFIED call onSuccess, CHECKING calls
     * onAuthentication and 10 calls onClose. Any other code, such as -9 or 4, calls
     * onFailure(code). The listener is cleared afterwards, so each registration gets at most one
     * call.
     */
    public static void dispatchResult(final int code) {
        if (listener != null) {
            switch (code) {
                case 0:
                case CERTIFIED:
                    listener.onSuccess();
                    break;
                case CHECKING:
                    listener.onAuthentication();
                    break;
                case 10:
                    listener.onClose();
                    break;
                default:
                    listener.onFailure(code);
                    break;
            }
        }
        listener = null;
    }

    public static void showRealName(final Activity activity, final boolean close, final OnRealNameListener listener) {
        // Stored before any branch, so every path, including the CLOSED fallback, reaches this
        // listener.
        RealNameFlow.setListener(listener);
        SdkConfig sdkConfig = SdkConfig.getInstance();
        if (sdkConfig.items != null && sdkConfig.items.containsKey("espauth")
                && sdkConfig.items.get("espauth").status == 1) {
            int realNameStatus = new SharedReader().getRealNameStatus();
            // A cached CERTIFIED skips the network and reports 0, which dispatchResult treats the
            // same as CERTIFIED.
            if (realNameStatus == CERTIFIED) {
                dispatchResult(0);
                return;
            }
            GameSdkServerUtil.showProgress(activity, false);
            RealNameQuery.queryCertification(new QueryRealNameCallback() {
                @Override
                public final void result(int status) {
                    GameSdkServerUtil.dismissProgress();
                    int result = status;
                    switch (result) {
                        case -9:
                            // request failed: fall back to the locally stored status
                            int realNameStatus = new SharedReader().getRealNameStatus();
                            // Only a cached CHECKING replaces -9. Otherwise -9 goes through
                            // unchanged and ends in onFailure(-9).
                            result = (realNameStatus == CHECKING) ? CHECKING : result;
                            break;
                        case CHECKING:
                        case CERTIFIED:
                            // Only CHECKING and CERTIFIED are persisted, so the next call can take
                            // the cached shortcut above when the stored status is CERTIFIED.
                            new LoginPrefsStore().setRealNameStatus(status);
                            break;
                    }

                    if (result == FAILED || result == UNAUTHORIZED) {
                        // Hands the raw status over as a string; the fragment shows its failure
                        // tip when the string is "4".
                        SnailMainActivity.startRealName(activity, String.valueOf(status), close);
                        return;
                    }
                    dispatchResult(result);
                }
            });
        } else {
            dispatchResult(CLOSED);
        }
    }
}
