/*
 * Keeps one shared list of voucher groups for the purchase flow, built by parseVouchers from a
 * table-shaped JSON reply, plus the source data string shown to the user. The query methods walk
 * that list in order to total amounts, join selected codes or names, and find the selected voucher
 * id. Every method that loops over vouchers needs a successful parse with at least one data row
 * first, since vouchers is null after clear or an early return.
 */
package com.tortetro.mobilesdk.purchase;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VoucherManager {

    /**
     * 实例
     */
    private static VoucherManager instance=null;

    /**
     * 列表
     */
    private List<PurchaseOptionGroup> vouchers;

    /**
     * 短信邮箱等数据源
     */
    private String sourceData;

    /** 充值金额 */
    private int amount;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized VoucherManager getInstance() {

        // 如果没有创建对象则实例化一个对象
        if(instance ==null){
            instance = new VoucherManager();
        }
        return instance;
    }

    private VoucherManager() {
    }

    public boolean hasData() {
        return vouchers != null && vouchers.size() > 0;
    }

    /**
     * Resets to the no-data state, which hasData reports as false.
     */
    public void clear() {
        vouchers = null;
        sourceData = "";
    }

    /**
     * 处理数据
     *
     * @throws JSONException
     */
    public void parseVouchers(int type, JSONObject polyObj, String sourceData)
            throws JSONException {
        try {

            // Clearing first means any early return below leaves no vouchers and an empty source
            // string.
            clear();


            JSONArray header = polyObj.getJSONArray("header");
            // 表头为空，即表中没有数据
            if (header.length() <= 0) {
                return;
            }

            JSONArray data = polyObj.getJSONArray("data") ;
            int dataLength = data.length();
            if (dataLength <= 0) {
                return;
            }
            int postionOfList = -1;
            int postionOfName = -1;
            // The header names the columns; for header ["voucherName","list"] and row
            // ["Coupons",[{..},{..}]] the result is one group labelled Coupons with two Vouchers.
            // If either column is absent, vouchers stays null.
            for (int i = 0; i < header.length(); i++) {
                String headerKey = header.getString(i);
                if ("voucherName".equals(headerKey)) {
                    postionOfName = i;
                } else if ("list".equals(headerKey)) {
                    postionOfList = i;
                }
            }
            if (postionOfList == -1 || postionOfName == -1) {
                return;
            }
            vouchers = new ArrayList<PurchaseOptionGroup>();

            for (int i = 0; i < dataLength; i++) {


                PurchaseOptionGroup option = new PurchaseOptionGroup();
                option.setLabel(data.getJSONArray(i).getString(postionOfName));
                JSONArray options=data.getJSONArray(i).getJSONArray(postionOfList);
                for(int j=0;j<options.length();j++){
                    option.addOption(new Voucher(options.getJSONObject(j)));
                }

                vouchers.add(option);
            }


            // Source data is stored only after every row has been parsed.
            this.sourceData = sourceData;

            markDefaultVoucher();

            // 余额使用
            removeVoucherByType(type);
        } catch (Exception e) {
            // Any failure, including a missing key or a wrong type, is rethrown as a JSONException
            // carrying the raw JSON.
            String json = "";
            if (polyObj != null) {
                json = polyObj.toString();
            }
            throw new JSONException("返回数据格式出错,(" + json + ")");
        }
    }

    public List<PurchaseOptionGroup> getVouchers() {
        return vouchers;
    }

    public String getSourceData() {
        return sourceData;
    }

    /*
        标记默认占用抵用卷
     */
    private void markDefaultVoucher() {
        // Only the first group whose first option type is an empty string is selected by default.
        for (PurchaseOptionGroup group : vouchers) {
            if ("".equals(group.getFirstType())) {
                group.applySelection(true);
                break;
            }
        }
    }

    private void removeVoucherByType(int type) {
        // Types 2 and above keep every group; lower types drop only the first group whose first
        // option type is "3".
        if (type >= 2) {
            return;
        }
        for (int i = 0; i < vouchers.size(); i++) {
            PurchaseOptionGroup group = vouchers.get(i);
            if ("3".equals(group.getFirstType())) {
                vouchers.remove(i);
                return;
            }
        }
    }

    /**
     * Type "2" selections subtract their amount, type "3" sets the discount (the last one wins)
     * and other types add to the balance. The discount applies after deductions, and true means
     * the remaining amount exceeds the balance: 100 minus 20, times 0.8, gives 64, which exceeds a
     * balance of 50. Non-numeric strings throw NumberFormatException.
     */
    public boolean isAmountSufficient(int amount) {
        int balanceAmount = 0;
        double discountRate = 0;
        for (PurchaseOptionGroup voucher : vouchers) {
            Voucher value = voucher.getSelectedOption();
            if (value != null) {
                if ("2".equals(value.getType())) {
                    amount -= Integer.parseInt(value.getAmount());
                } else if ("3".equals(value.getType())) {
                    discountRate = Double.parseDouble(value.getDiscount());
                } else {
                    balanceAmount += Integer.parseInt(value.getBalance());
                }
            }

        }
        if (discountRate > 0) {
            amount = (int) Math.floor(amount * discountRate);
        }
        if (amount > balanceAmount) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins non-empty selected codes with commas in group order, so A1 and B2 give "A1,B2"; no
     * selection gives an empty string.
     */
    public String getVoucherIds() {
        StringBuilder sb = null;
        for (PurchaseOptionGroup group : vouchers) {
            String voucherCode = group.getSelectedVoucherCode();
            if (!TextUtils.isEmpty(voucherCode)) {
                if (sb == null) {
                    sb = new StringBuilder();
                    sb.append(group.getSelectedVoucherCode());
                } else {
                    sb.append(",").append(group.getSelectedVoucherCode());
                }
            }
        }
        if (TextUtils.isEmpty(sb)) {
            return "";
        } else {
            return sb.toString();
        }
    }

    /**
     * Same joining as getVoucherIds, applied to the selected SMS voucher names.
     */
    public String getVoucherNames() {
        StringBuilder sb = null;
        for (PurchaseOptionGroup group : vouchers) {
            String smsVoucherName = group.getSelectedSmsVoucherName();
            if(!TextUtils.isEmpty(smsVoucherName)) {
                if (sb == null) {
                    sb = new StringBuilder();
                    sb.append(smsVoucherName);
                } else {
                    sb.append(",").append(smsVoucherName);
                }
            }
        }
        if (sb == null) {
            return "";
        } else {
            return sb.toString();
        }
    }

    /**
     * 是否含有抵用券警告
     *
     * @return 有返回true否则false
     */
    public boolean hasVoucherWarning() {
        // True as soon as any group has a selected SMS voucher.
        boolean hasWarning = false;
        for (PurchaseOptionGroup group : vouchers) {

                if (group.hasSelectedSmsVoucher()) {
                    hasWarning = true;
                    break;
                }

        }
        return hasWarning;
    }

    /**
     * 购买正确与否的描述信息
     *
     * @return 描述内容
     */
    public String getSelectedVoucherId() {

        // Returns the first non-empty id in group order; if there is none, it returns the last
        // group's value, which TextUtils treats as empty.
        String voucherId = "";
        for (PurchaseOptionGroup group : vouchers) {

            voucherId = group.getSelectedVoucherId();
            if (!TextUtils.isEmpty(voucherId)) {
                break;
            }
        }
        return voucherId;
    }

}
