// Stand-in for the maker's pay SDK (not available here): the kind of app handed to
// SnailDirectPay.initCharge. Only GAME is used.
package com.snail.sdk.core;

public enum SDKType {
    GAME
}
