/*
 * Runs on the platform handler after InitWaitTask stops polling, closes the platform dialog and
 * reports the init outcome to the caller's listener.
 */
package com.tortetro.mobilesdk;

import com.tortetro.mobilesdk.process.ProcessUtil;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.util.LogUtil;

final class InitResultTask implements Runnable {

    private InitWaitTask parent;

    InitResultTask(InitWaitTask outer) {
        this.parent = outer;
    }

    @Override
    public final void run() {
        LogUtil.d("SnailCommplatform",
                "init end code: " + SdkServerUtil.INIT_STATE);
        this.parent.commplatform.cancelDialog();
        // State 1 means success: ProcessUtil is created and FLAG_NORMAL is sent. State -1,
        // including the timeout set by InitWaitTask, sends FLAG_FORCE_CLOSE. Any other value
        // notifies nobody.
        if (SdkServerUtil.INIT_STATE == 1) {
            new ProcessUtil(this.parent.activity);
            if (this.parent.listener != null) {
                this.parent.listener.onComplete(OnInitCompleteListener.FLAG_NORMAL);
            }
        } else if ((SdkServerUtil.INIT_STATE == -1)
                && (this.parent.listener != null)) {
            this.parent.listener.onComplete(OnInitCompleteListener.FLAG_FORCE_CLOSE);
        }
    }
}
