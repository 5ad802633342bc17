/*
 * Two list item key strings, with the same values as UiTexts.ITEM_NAME_PARAM and ITEM_PHONE_PARAM.
 */
package com.tortetro.mobilesdk.util;

public interface ItemKeys {
    public String ITEM_NAME_KEY = "item_name";
    public String ITEM_PHONE_KEY = "item_phonenum";
}
