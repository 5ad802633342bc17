/*
 * Shows a modal update prompt driven by three statics that the update check fills in: updateState,
 * updateModel and apkFile. The constructor measures screen width once, in portrait only, to choose
 * a 344dp or 304dp content width. showUpdateDialog returns without showing anything until a state
 * and model exist. It then loads layout, style, ids and strings by resource name, sets the tip and
 * button text for the state, and wires the buttons. The main button either starts UpdateService
 * with a download action (state 0) or opens the package installer on apkFile (state 1); cancel
 * only closes the dialog.
 */
package com.tortetro.mobilesdk.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tortetro.mobilesdk.giftpacks.util.GiftUtils;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.util.AppUtil;

import java.io.File;

public final class UpdateDialog {

    /**
     * -1 means no check result yet and blocks showUpdateDialog; 0 selects download and 1 selects
     * install.
     */
    public static int updateState = -1;
    public static UpdateModel updateModel = null;
    /**
     * Set by the update check only together with state 1; the install intent builds its file URI
     * from it.
     */
    public static File apkFile;
    /**
     * True when 360dp, converted to pixels, is at least the screen width in portrait; in landscape
     * it stays false.
     */
    private boolean        narrowScreen   = false;
    private Context        context;

    public UpdateDialog() {
        if (!SdkConfig.getInstance().isLandscape()) {
            try {
                int needWidth = GiftUtils.dpToPx(360,
                        SdkConfig.getInstance().getContext());
                int screenWidth = SdkConfig.getInstance().getContext().getResources()
                        .getDisplayMetrics().widthPixels;
                if (needWidth >= screenWidth) {
                    narrowScreen = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These names and the others below are resolved at runtime through AppUtil.getResId, paired
     * with the resource type in each helper, so the host app's resources must carry exactly these
     * names.
     */
    private static String styleName = "showupdatedialog";
    private static String layoutName = "snail_update_dialog";
    private static String tipsName = "snail_update_tips";

    private static int getLayoutResId(Context context, String key) {
        return AppUtil.getResId(context, key, "layout");
    }

    private static int getIdResId(Context context, String key) {
        return AppUtil.getResId(context, key, "id");
    }

    private static int getStyleResId(Context context, String key) {
        return AppUtil.getResId(context, key, "style");
    }

    private static int getStringResId(Context context, String key) {
        return AppUtil.getResId(context, key, "string");
    }

    /**
     * Call only after the update check has set updateState and updateModel; before that it returns
     * without showing anything. The activity is kept as the context that the click listeners use
     * later.
     */
    public final void showUpdateDialog(Activity activity) {
        if (updateState < 0 || updateModel == null)
            return;
        this.context = activity;
        final Dialog updateDialog = new Dialog(context, getStyleResId(context,
                styleName));
        View view = LayoutInflater.from(context).inflate(
                getLayoutResId(context, layoutName), null);
        // Touches outside the dialog do not dismiss it; only the two buttons close it.
        updateDialog.setCanceledOnTouchOutside(false);
        // 344dp normally; on narrow screens 304dp, which stays below the 360dp threshold that
        // marked the screen as narrow.
        if (!narrowScreen) {
            updateDialog.setContentView(view, new ViewGroup.LayoutParams(AppUtil.dip2px(context, 344), ViewGroup.LayoutParams.WRAP_CONTENT));
        }else{
            updateDialog.setContentView(view,
                    new ViewGroup.LayoutParams(AppUtil.dip2px(context, 304), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView tips = (TextView) view.findViewById(getIdResId(context,
                tipsName));
        Button update = (Button) view.findViewById(getIdResId(context,
                "update_update"));
        if (updateState == 0) {
            // Both tip strings are format strings filled with the app name and then the version
            // name, in that order.
            tips.setText(context.getString(getStringResId(context,
                    "snail_update_tip1"), updateModel.getsAppName(),
                    updateModel.getcVersionName()));
            update.setText(getStringResId(context, "snail_update_download"));
        } else if (updateState == 1) {
            tips.setText(context.getString(getStringResId(context,
                    "snail_update_tip2"), updateModel.getsAppName(),
                    updateModel.getcVersionName()));
            update.setText(getStringResId(context, "snail_update_insert"));
        } else {
            // Any state other than 0 or 1 returns here, before listeners are attached and before
            // show.
            return;
        }

        view.findViewById(getIdResId(context, "update_cancel"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        updateDialog.cancel();
                    }
                });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The dialog is closed first in both branches; the state is read again at click
                // time, not at build time.
                updateDialog.cancel();
                if (updateState == 0) {
                    Intent intent = new Intent(context,
                            UpdateService.class);
                    // UpdateService is started with this action string; the same action must be
                    // used wherever the service dispatches on it.
                    intent.setAction("com.tortetro.download");
                    context.startService(intent);
                } else if (updateState == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apkFile),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        updateDialog.show();
    }
}
