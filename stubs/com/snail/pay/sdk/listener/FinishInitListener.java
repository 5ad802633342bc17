// Stand-in for the maker's pay SDK (not available here): the answer to
// SnailDirectPay.initCharge, called on the main thread.
package com.snail.pay.sdk.listener;

public interface FinishInitListener {
    void onSuccess();

    void onFailed();
}
