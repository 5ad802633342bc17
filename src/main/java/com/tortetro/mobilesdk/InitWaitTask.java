/*
 * Background task that waits for SDK initialization to leave state 0, then hands the result to
 * InitResultTask through the platform handler; InitResultTask reads its fields.
 */
package com.tortetro.mobilesdk;

import android.app.Activity;

import com.tortetro.sdkcore.aas.logic.SdkServerUtil;

final class InitWaitTask implements Runnable {

    final Activity activity;

    final OnInitCompleteListener listener;

    final SnailCommplatform commplatform;

    InitWaitTask(SnailCommplatform commplatform,
            Activity activity,
            OnInitCompleteListener listener) {
        this.commplatform = commplatform;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // poll until init finishes; give up after 30 polls
        int i = 0;
        // In the worst case there is a 3 s initial sleep plus 30 polls of 500 ms, about 18 s,
        // before the state is forced to -1, which also ends the loop.
        while (SdkServerUtil.INIT_STATE == 0) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i++;
            if (i >= 30)
                SdkServerUtil.INIT_STATE = -1;
        }
        // Posting moves the dialog and listener work onto the handler's thread.
        this.commplatform.handler.post(new InitResultTask(this));
    }
}
