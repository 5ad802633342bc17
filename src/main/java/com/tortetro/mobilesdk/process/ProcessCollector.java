/*
 * Queries PackageManager for components that answer a fixed set of intents and records their
 * process names in two public static lists that other classes read, such as
 * PackagePermissionChecker. Matches for time broadcasts, launcher and system events, and call or
 * home activities are gathered into private ResolveInfo lists, then turned into process names.
 * Both name lists are rebuilt on each collectProcessNames call and stay null until the first call.
 * A name can appear more than once, since one component may match several intents.
 */
package com.tortetro.mobilesdk.process;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCollector {

    /**
     * Process names from launcherReceivers, in query order; null until collectProcessNames runs.
     */
    public static List<String> launcherProcessNames;

    /**
     * Process names of app widget update receivers, followed by those of the time broadcast
     * receivers.
     */
    public static List<String> widgetProcessNames;

    private static List<ResolveInfo> launcherReceivers;

    private static List<ResolveInfo> widgetReceivers;

    private static List<ResolveInfo> timeReceivers;

    private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private static final String NEW_OUTGOING_CALL_ACTION = "android.intent.action.NEW_OUTGOING_CALL";

    private static final String UNINSTALL_SHORTCUT_ACTION = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private static final String APPWIDGET_UPDATE_ACTION = "android.appwidget.action.APPWIDGET_UPDATE";

    public static void collectProcessNames(Context context) {
        PackageManager manager = context.getApplicationContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_TIMEZONE_CHANGED);
        timeReceivers = new ArrayList();
        // The same flag value is passed to every query in this method.
        int flags = 512;
        timeReceivers = manager.queryBroadcastReceivers(intent, flags);
        intent = new Intent(Intent.ACTION_TIME_CHANGED);
        // Each later query is appended, so timeReceivers ends up holding matches for four time and
        // date broadcasts, in order.
        timeReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        intent = new Intent(Intent.ACTION_TIME_TICK);
        timeReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        intent = new Intent(Intent.ACTION_DATE_CHANGED);
        timeReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));

        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherReceivers = new ArrayList<ResolveInfo>();
        launcherReceivers = manager.queryBroadcastReceivers(intent, flags);
        intent = new Intent(UNINSTALL_SHORTCUT_ACTION);
        launcherReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        intent = new Intent(SMS_RECEIVED_ACTION);
        launcherReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        intent = new Intent(NEW_OUTGOING_CALL_ACTION);
        launcherReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        intent = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        launcherReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        intent = new Intent(Intent.ACTION_POWER_CONNECTED);
        launcherReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        intent = new Intent(Intent.ACTION_PROVIDER_CHANGED);
        launcherReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        intent = new Intent(Intent.ACTION_SHUTDOWN);
        launcherReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        intent = new Intent(Intent.ACTION_GTALK_SERVICE_CONNECTED);
        launcherReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        intent = new Intent(Intent.ACTION_SCREEN_OFF);
        launcherReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        intent = new Intent(Intent.ACTION_INPUT_METHOD_CHANGED);
        launcherReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        intent = new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED);
        launcherReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        intent = new Intent(Intent.ACTION_REBOOT);
        launcherReceivers.addAll(manager.queryBroadcastReceivers(intent, flags));
        // The last two queries resolve activities rather than receivers; their ResolveInfo results
        // still carry activityInfo, which the name loop below reads.
        intent = new Intent(Intent.ACTION_CALL);
        launcherReceivers.addAll(manager.queryIntentActivities(intent, flags));
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        launcherReceivers.addAll(manager.queryIntentActivities(intent, flags));

        intent = new Intent(APPWIDGET_UPDATE_ACTION);
        widgetReceivers = new ArrayList();
        widgetReceivers = manager.queryBroadcastReceivers(intent, flags);

        // Time receivers are merged into the widget group, so their processes are reported through
        // widgetProcessNames and not launcherProcessNames.
        widgetReceivers.addAll(timeReceivers);

        // Fresh lists replace any from an earlier call, so a reader holding an old reference keeps
        // the old names.
        launcherProcessNames = new ArrayList();
        widgetProcessNames = new ArrayList();
        for (int i = 0; i < launcherReceivers.size(); i++) {
            launcherProcessNames.add(launcherReceivers.get(i).activityInfo.processName);
        }
        for (int i = 0; i < widgetReceivers.size(); i++) {
            widgetProcessNames.add(widgetReceivers.get(i).activityInfo.processName);
        }
    }
}
