/*
 * Checks two rules without a server. The first is how the purchase dialog combines chosen vouchers
 * and what amount they leave. The second is how the device-info JSON reports storage when external
 * storage is emulated. Vouchers are fed to VoucherManager from a fixed JSON table, and the dialog
 * is shown over a plain Robolectric activity. List groups are then clicked one by one, and the
 * chosen voucher ids and the buy button text are read after each click.
 */
package com.tortetro.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.tortetro.mobilesdk.purchase.PurchaseDialog;
import com.tortetro.mobilesdk.purchase.VoucherManager;
import com.tortetro.mobilesdk.util.PhoneUtilities;
import com.tortetro.sdkcore.entry.OrderInfo;
import com.tortetro.sdkcore.entry.SdkConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** [I] pay rules: which vouchers the purchase dialog lets the player choose together, and the order amount they leave. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    /**
     * Three groups in this order: a balance of 80, a 25-off coupon of type 2 and a 0.7 discount of
     * type 3. Their group positions 0, 1 and 2 are what clickGroup takes.
     */
    private static final String VOUCHERS = "{\"header\":[\"voucherName\",\"list\"],\"data\":["
            + "[\"兔兔币\",[{\"cType\":\"\",\"iBalance\":\"80\",\"cVoucherName\":\"balance\",\"sVoucherName\":\"兔兔币\"}]],"
            + "[\"满减券\",[{\"cType\":\"2\",\"iAmount\":\"25\",\"cVoucherName\":\"c25\",\"sVoucherName\":\"减25\"}]],"
            + "[\"折扣券\",[{\"cType\":\"3\",\"dDiscount\":\"0.7\",\"cVoucherName\":\"d70\",\"sVoucherName\":\"7折\"}]]]}";

    @Test
    public void chosenVouchersExcludeEachOtherAndSetTheAmountLeft() throws Exception {
        VoucherManager vm = VoucherManager.getInstance();
        vm.parseVouchers(2, new JSONObject(VOUCHERS), "");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The order amount is 100; before any click only the balance is chosen, as the later id
        // strings show.
        PurchaseDialog dialog = new PurchaseDialog(game, new OrderInfo("o1", "101", "gem", 1, 100, "a gem"), true);
        dialog.show();
        int listId = game.getResources().getIdentifier("snail_ticket_list", "id", game.getPackageName());
        Button buy = (Button) dialog.findViewById(game.getResources().getIdentifier("buy_buy", "id", game.getPackageName()));
        ExpandableListView list = (ExpandableListView) dialog.findViewById(listId);

        // 100 against a balance of 80: short
        assertEquals("确认充值", buy.getText().toString());
        clickGroup(list, 1);
        // 100 - 25 = 75
        assertEquals("balance,c25", vm.getVoucherIds());
        assertEquals("确认支付", buy.getText().toString());
        clickGroup(list, 2);
        // the discount drops the coupon: 100 * 0.7 = 70
        assertEquals("balance,d70", vm.getVoucherIds());
        assertEquals("确认支付", buy.getText().toString());
        clickGroup(list, 0);
        // no balance chosen: 70 against 0
        assertEquals("d70", vm.getVoucherIds());
        assertEquals("确认充值", buy.getText().toString());
    }

    @Test
    public void theDeviceInfoADeductSendsCountsEmulatedStorageOnce() throws Exception {
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        // Both paths get the same stats. With emulated storage they are one volume, so 4.00MB
        // rather than 8.00MB shows the space was counted once.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, 0, 0);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 0, 0);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // SdkConfig needs a context before getDeviceInfo runs.
        SdkConfig.getInstance().setContext(game);
        // 1024 blocks of 4 KB on the one volume
        assertEquals("4.00MB", new JSONObject(PhoneUtilities.getDeviceInfo(game)).getString("romSize"));
    }

    /**
     * Converts a group index into the flat list position that performItemClick expects. It then
     * idles the main looper so the dialog updates before the next assertion.
     */
    private static void clickGroup(ExpandableListView list, int group) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(null, flat, group);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
