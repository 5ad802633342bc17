/*
 * Holds an ordered list of Voucher options, a group-level selected flag and a label, and keeps the
 * two levels of selection in step. applySelection switches the group on by selecting option 0, or
 * off by clearing every selected option. selectOption moves the selection to one index without
 * touching the group flag. getSelectedOption and getSelectedVoucherCode answer only while the
 * group flag is set, whereas the SMS helpers and getSelectedVoucherId scan the options whatever
 * the flag. Getters that read option 0 need at least one option, because get(0) throws on an empty
 * list.
 */
package com.tortetro.mobilesdk.purchase;

import java.util.ArrayList;
import java.util.List;

final class PurchaseOptionGroup {

    private static String EMPTY_TEXT = "";
    private static String ZERO_TEXT = "0";
    private static String ONE_TEXT = "1";
    private static String TWO_TEXT = "2";
    private static String THREE_TEXT = "3";

    private String label = "";

    private boolean isSelected = false;
    private List<Voucher> options = new ArrayList<>();

    private void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    final boolean isSelected() {
        return isSelected;
    }

    /**
     * Returns at once when the state already matches. Switching on selects only option 0 and
     * clears no other option.
     */
    final void applySelection(boolean selected) {
        if (isSelected == selected) {
            return;
        }
        if (selected) {
            isSelected = true;
            options.get(0).setSelected(true);
        } else {
            isSelected = false;
            for (Voucher voucher : options) {
                if (voucher.isSelected()) {
                    voucher.setSelected(false);
                }
            }
        }
    }

    /**
     * Returns false and changes nothing when the index is already selected. For example, [on, off,
     * off] with index 2 becomes [off, off, on] and the method returns true. An out-of-range index
     * throws from get.
     */
    final boolean selectOption(int index) {
        if (options.get(index).isSelected()) {
            return false;
        }
        for (int i = 0; i < options.size(); i++) {
            options.get(i).setSelected(i == index);
        }
        return true;
    }

    final void addOption(Voucher voucher) {
        options.add(voucher);
    }

    /**
     * Only the upper bound is checked, so a negative position still throws.
     */
    final Voucher getOption(int position) {
        if (position >= options.size()) {
            return null;
        }
        return options.get(position);
    }

    final String getFirstType() {
        return options.get(0).getType();
    }

    /**
     * True when option 0's type is "", "0" or "1". A type of "2" gives false.
     */
    final boolean isValueCode() {
        String v = getFirstType();
        return EMPTY_TEXT.equals(v) || ZERO_TEXT.equals(v) || ONE_TEXT.equals(v);
    }

    final String getFirstBalance() {
        return options.get(0).getBalance();
    }

    final boolean isFirstSmsRequired() {
        return ONE_TEXT.equals(options.get(0).getSmsFlag());
    }

    final Voucher getSelectedOption() {
        if (isSelected) {
            for (Voucher voucher : options) {
                if (voucher.isSelected()) {
                    return voucher;
                }
            }
        }
        return null;
    }

    /**
     * A value-code group reports 0 options even when the list holds some.
     */
    final int getOptionCount() {
        if (isValueCode()) {
            return 0;
        }
        return options.size();
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the empty string instead of null when the group is off or no option is selected.
     */
    final String getSelectedVoucherCode() {
        if (isSelected) {
            for (Voucher voucher : options) {
                if (voucher.isSelected()) {
                    return voucher.getVoucherCode();
                }
            }
        }
        return EMPTY_TEXT;
    }

    final boolean hasSelectedSmsVoucher() {
        for (Voucher voucher : options) {
            if (voucher.isSelected() && ONE_TEXT.equals(voucher.getSmsFlag())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike hasSelectedSmsVoucher, the scan does not stop at a match, so the last selected SMS
     * option's name wins. Returns null when there is none.
     */
    final String getSelectedSmsVoucherName() {
        String value = null;
        for (Voucher voucher : options) {
            if (voucher.isSelected() && ONE_TEXT.equals(voucher.getSmsFlag())) {
                value = voucher.getVoucherName();

            }
        }
        return value;
    }

    /**
     * Does not check the group flag, unlike getSelectedVoucherCode.
     */
    final String getSelectedVoucherId() {
        for (Voucher voucher : options) {
            if (voucher.isSelected()) {
                return voucher.getVoucherId();
            }
        }
        return EMPTY_TEXT;
    }
}
