/*
 * Holds one voucher parsed from a server JSON object, giving its fields as strings plus a mutable
 * selection flag that the purchase list reads when drawing each voucher. Fields are read once in
 * the constructor, and every setter except setSelected is private.
 */
package com.tortetro.mobilesdk.purchase;

import org.json.JSONObject;

final class Voucher {
     private String smsFlag; // 是否需要短信
     private String voucherName; // 点卷名称
     private String voucherCode;
     private String discount; // 点卷折扣
     private String voucherId; // 点卷唯一标识
     private String balance; // 当前点卷余额
     private String type; // 点卷类型

     private String amount; // 点卷金额

     /**
      * Starts unselected; only setSelected changes it.
      */
     private boolean selected = false; //是否选中

     /**
      * Missing keys fall back to an empty string, except cType, which falls back to null, so
      * callers comparing the type must allow for null. Numeric values such as balance and amount
      * are kept in their string form by optString.
      */
     Voucher(JSONObject object) {

         smsFlag = object.optString("cIsSms", ""); // 需要短信
         voucherName = object.optString("sVoucherName", "");
         voucherCode = object.optString("cVoucherName", "");
         discount = object.optString("dDiscount", "");
         voucherId = object.optString("iVoucherId", "");
         balance = object.optString("iBalance", "");
         type = object.optString("cType", null);
         amount = object.optString("iAmount", "");

      }

     public String getSmsFlag() {
         return smsFlag;
     }

     public String getVoucherName() {
         return voucherName;
     }

     public String getVoucherCode() {
         return voucherCode;
     }

     public String getDiscount() {
         return discount;
     }

     public String getVoucherId() {
         return voucherId;
     }

     public String getBalance() {
         return balance;
     }

     public String getType() {
         return type;
     }

     public boolean isSelected() {
        return selected;
    }

     public String getAmount() {
        return amount;
    }

     private void setSmsFlag(String smsFlag) {
         this.smsFlag = smsFlag;
     }

     private void setVoucherName(String voucherName) {
         this.voucherName = voucherName;
     }

     private void setVoucherCode(String voucherCode) {
         this.voucherCode = voucherCode;
     }

     private void setDiscount(String discount) {
         this.discount = discount;
     }

     private void setVoucherId(String voucherId) {
         this.voucherId = voucherId;
     }

     private void setBalance(String balance) {
         this.balance = balance;
     }

     private void setType(String type) {
         this.type = type;
     }

     public void setSelected(boolean selected) {
        this.selected = selected;
    }

     private void setAmount(String amount) {
        this.amount = amount;
    }

}
