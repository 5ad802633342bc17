/*
 * Holds one phone-contact row and derives two display keys from it: setName fills nameInitial and
 * setPinyin fills sortLetter, so those derived fields change only through these setters or
 * clearSortLetter. ContactCache builds each bean from a query row, sets its pinyin from the name,
 * and later reads the selected flag to decide which beans go into the invite list.
 */
package com.tortetro.mobilesdk.contact;

import android.text.TextUtils;

import com.tortetro.sdkcore.util.DebugLog;

import java.util.regex.Pattern;

/**
 * 手机联系人实体类
 */
public class ContactBean {
    private int contactId;
    private String name;
    private String number;
    private String sortKey;
    private Long photoId;
    private String lookupKey;
    /**
     * Read by ContactCache.refreshSelectedContacts; only beans with true here are copied into the
     * invite list.
     */
    private boolean selected = false;
    private String searchKey;
    private String pinyin;
    private String nameInitial;
    private String sortLetter;

    /**
     * 打印
     */
    public final void print() {
        // Logs the row fields and sortLetter but not selected, searchKey, pinyin or nameInitial;
        // sortLetter prints as null until setPinyin has run.
        DebugLog.d("ContactBean", String.format("id:%s,name:%s,num:%s,key:%s,phoId:%s,upKey%s,firstLetter:%s",
                contactId, name, number, sortKey, photoId, lookupKey, sortLetter));
    }

    /**
     * @return 联系人id
     */
    private int getContactId() {
        return contactId;
    }

    public final void setContactId(int contactId) {
        this.contactId = contactId;
    }

    /**
     * @return 联系人名字
     */
    public final String getName() {
        return name;
    }

    /**
     * @param name 名字
     */
    public final void setName(String name) {
        this.name = name;
        // A null, empty or all-space name gets the placeholder "NULL" instead of a blank initial;
        // for example "  Wang" yields "W" through the other branch.
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            setNameInitial("NULL");
        } else {
            // Takes the first character after trimming; a name made only of spaces took the
            // branch above.
            setNameInitial(name.trim().substring(0, 1));
        }
    }

    /**
     * @return 联系人名字的首个字符
     */
    public final String getNameInitial() {
        return nameInitial;
    }

    private void setNameInitial(String nameInitial) {
        this.nameInitial = nameInitial;
    }

    /**
     * @return 联系人电话号码
     */
    public final String getNumber() {
        return number;
    }

    /**
     * @param number 电话号码
     */
    public final void setNumber(String number) {
        this.number = number;
    }

    /**
     * @return 排序关键字段
     */
    private String getSortKey() {
        return sortKey;
    }

    /**
     * @param sortKey 排序关键字段
     */
    public final void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    private Long getPhotoId() {
        return photoId;
    }

    public final void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    private String getLookupKey() {
        return lookupKey;
    }

    public final void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public final boolean getSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    private String getSearchKey() {
        return searchKey;
    }

    private void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * @return 联系人名称汉字的拼音(小写)
     */
    private String getPinyin() {
        return pinyin;
    }

    /**
     * @param pinyin 联系人名称的拼音
     */
    public final void setPinyin(String pinyin) {
        this.pinyin = pinyin;
        // Defaults to "#", so every contact whose pinyin is null, empty or starts with a
        // non-letter lands in one group; for example "zhang" gives "Z" and "3d" gives "#".
        String sortString = "#";
        if (!TextUtils.isEmpty(pinyin)) {
            String result = pinyin.trim().substring(0, 1);

            // 正则表达式，判断首字母是否是英文字母
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            // The pattern is applied to a single character, so only one ASCII letter passes; any
            // other first character keeps "#".
            if (pattern.matcher(result).matches()) {
                sortString = result.toUpperCase();
            }
        }
        setSortLetter(sortString);
    }

    /**
     * @return 联系人名称汉字的拼音的首个字母(大写)，非字母时为#
     */
    public final String getSortLetter() {
        return sortLetter;
    }

    /**
     * @param spell 排序字母
     */
    private void setSortLetter(String spell) {
        this.sortLetter = spell;
    }

    /**
     * 清除拼音首字母
     */
    public final void clearSortLetter() {
        // Sets an empty string rather than "#", which keeps a cleared bean distinct from one whose
        // pinyin had no leading letter.
        this.sortLetter = "";
    }
}
