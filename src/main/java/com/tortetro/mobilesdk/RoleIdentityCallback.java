/*
 * Final step when exactly one role exists: it closes the progress dialog held by
 * VerifyRoleCallback and passes the role identity code and data to gameLoginByTeam.
 */
package com.tortetro.mobilesdk;

import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.open.RoleIdentityListener;

final class RoleIdentityCallback implements RoleIdentityListener {

    private VerifyRoleCallback parent;

    RoleIdentityCallback(VerifyRoleCallback outer) {
        this.parent = outer;
    }

    @Override
    public final void result(int code, String[] data) {
        this.parent.proDialog.dismiss();
        SdkServerUtil.gameLoginByTeam(code, data,
                this.parent.activity);
    }
}
