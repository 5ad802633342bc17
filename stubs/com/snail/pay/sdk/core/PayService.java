// Stand-in for the maker's pay SDK (not available here): only the holder of the request
// listener type used by SnailDirectPay.getPlatforms.
package com.snail.pay.sdk.core;

public final class PayService {

    private PayService() {
    }

    /**
     * Answer to a request; exactly one of the two methods is called, on the main thread.
     */
    public interface OnRequestListener<T> {
        void onFailed(String msg);

        void onSuccess(T response);
    }
}
