// Stand-in for the maker's pay SDK (not available here): the platform list answered by
// SnailDirectPay.getPlatforms. The stand-in always holds the same small fixed catalogue.
package com.snail.pay.sdk.core.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Platforms {

    private final List<Platform> payStates;

    /**
     * Builds the stand-in's fixed catalogue. The image names are drawable names the host app
     * is expected to supply.
     */
    public Platforms() {
        List<Platform> list = new ArrayList<Platform>();
        list.add(new Platform(1, "银行卡", "snail_charge_icon_bank", false));
        list.add(new Platform(2, "手机充值卡", "snail_charge_icon_phonecard", false));
        list.add(new Platform(3, "游戏点卡", "snail_charge_icon_gamecard", false));
        payStates = Collections.unmodifiableList(list);
    }

    /**
     * @return the platforms in display order; never null, read-only
     */
    public List<Platform> getPayStates() {
        return payStates;
    }
}
