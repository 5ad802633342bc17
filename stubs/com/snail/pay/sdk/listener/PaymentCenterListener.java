// Stand-in for the maker's pay SDK (not available here): holder of the listener that
// SnailDirectPay.toChargeActivity reports the payment result to.
package com.snail.pay.sdk.listener;

import android.content.Context;

public interface PaymentCenterListener {

    interface OnFinishListener {
        /**
         * Asked when the charge center needs a login. The stand-in never calls it.
         */
        void loginProcess(Context context, LoginListener listener);

        /**
         * @param payStatus 1 when paid, 2 when not paid
         */
        void finishPayProcess(int payStatus);
    }
}
