// Stand-in for the maker's pay SDK (not available here): the settings handed to
// SnailDirectPay.initCharge. The stand-in only keeps them; nothing reads them back.
package com.snail.pay.sdk;

public class ChargeParams {

    private String account;
    private int orientation;
    private String extend;
    private boolean showPacks;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * @param extend a JSON text with extra order data
     */
    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setShowPacks(boolean showPacks) {
        this.showPacks = showPacks;
    }
}
