// Stand-in for the maker's pay SDK (not available here): handed to
// PaymentCenterListener.OnFinishListener.loginProcess; it has no methods of its own here.
package com.snail.pay.sdk.listener;

public interface LoginListener {
}
