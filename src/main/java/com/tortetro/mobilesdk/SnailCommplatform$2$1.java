package com.tortetro.mobilesdk;

import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.open.RoleIdentityListener;

final class SnailCommplatform$2$1 implements RoleIdentityListener {

    /** Synthetic field */
    private SnailCommplatform$2 parent;

    SnailCommplatform$2$1(SnailCommplatform$2 outer) {
        this.parent = outer;
    }

    @Override
    public final void result(int code, String[] data) {
        this.parent.proDialog.dismiss();
        SdkServerUtil.gameLoginByTeam(code, data,
                this.parent.activity);
    }
}
