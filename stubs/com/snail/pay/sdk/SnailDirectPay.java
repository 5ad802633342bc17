// Stand-in for the maker's pay SDK (not available here): init, the platform list and the
// charge center. It opens no screen and takes no money: every payment answers "not paid"
// (status 2), unless a test set another answer with setNextResultForTest. All answers come on
// the main thread.
package com.snail.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.snail.pay.sdk.core.PayService;
import com.snail.pay.sdk.core.entry.Platforms;
import com.snail.pay.sdk.listener.FinishInitListener;
import com.snail.pay.sdk.listener.PaymentCenterListener;
import com.snail.sdk.core.SDKType;

public final class SnailDirectPay {

    private static final int PAY_NOT_PAID = 2;

    private static volatile Integer nextResult;

    private SnailDirectPay() {
    }

    /**
     * Always succeeds; the params are not used.
     */
    public static void initCharge(Activity activity, String appId, String channelId, SDKType type,
                                  ChargeParams params, final FinishInitListener listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    /**
     * Answers the stand-in's fixed catalogue of platforms.
     */
    public static void getPlatforms(Activity activity,
                                    final PayService.OnRequestListener<Platforms> listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new Platforms());
            }
        });
    }

    /**
     * Opens nothing and answers finishPayProcess(2), "not paid", or the one answer a test set
     * with setNextResultForTest.
     */
    public static void toChargeActivity(Activity activity, int platformId, int diffCurrency,
                                        final PaymentCenterListener.OnFinishListener listener) {
        Integer forTest = nextResult;
        nextResult = null;
        final int payStatus = forTest != null ? forTest : PAY_NOT_PAID;
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(payStatus);
            }
        });
    }

    /**
     * For tests only; main code never calls it. The next toChargeActivity answers payStatus
     * (1 = paid) instead of "not paid"; later calls go back to "not paid".
     */
    public static void setNextResultForTest(int payStatus) {
        nextResult = payStatus;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
