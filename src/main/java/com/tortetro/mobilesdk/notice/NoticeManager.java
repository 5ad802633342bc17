/*
 * Keeps the notice list for the whole process behind a lazily created singleton. parseNotices
 * turns a column-style JSON reply into NoticeItem objects, sorts them so unread ones come first
 * and logs each one. hasData, getNotices and clearData then read or drop that list. The list is
 * replaced on each parse and is null before the first parse and after clearData.
 */
package com.tortetro.mobilesdk.notice;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NoticeManager {
	private List<NoticeItem> notices;
	private static NoticeManager instance;

	/**
	 * Synchronized so that two threads calling this for the first time at once cannot build two
	 * instances.
	 */
	public static synchronized NoticeManager getInstance() {
		if (instance == null) {
			instance = new NoticeManager();
		}
		return instance;
	}

	private NoticeManager() {
	}

	/**
	 * The reply holds a "header" array of column names and a "data" array of rows whose values
	 * follow that order. For example, header ["sTitle","read"] with data [["Hi","true"]] yields
	 * one item titled Hi and marked read. Unknown column names are ignored.
	 */
	public final void parseNotices(JSONObject jsonObject) throws Exception {
		// The new list replaces the old one before parsing starts. If a missing array or a row
		// shorter than the header throws, the manager keeps the items built so far, unsorted.
		notices = new ArrayList<NoticeItem>();
		JSONArray dataJarray = jsonObject.getJSONArray("data");
		JSONArray headerJarray = jsonObject.getJSONArray("header");

		for (int i = 0; i < dataJarray.length(); i++) {
			NoticeItem item = new NoticeItem();
			JSONArray jarray = dataJarray.getJSONArray(i);
			for (int j = 0; j < headerJarray.length(); j++) {
				String tmpHeader = headerJarray.getString(j);
				String tmpData = jarray.getString(j);
				if ("read".equals(tmpHeader)) {
					if (!TextUtils.isEmpty(tmpData)){
                        item.setRead(Boolean.parseBoolean(tmpData));
                    }
				} else if ("cStatus".equals(tmpHeader)) {
					item.setStatus(tmpData);
				} else if ("iArticleId".equals(tmpHeader)) {
					item.setArticleId(tmpData);
				} else if ("dUpdate".equals(tmpHeader)) {
					item.setUpdateTime(tmpData);
				} else if ("dCreate".equals(tmpHeader)) {
					item.setCreateTime(tmpData);
				} else if ("cDelFlag".equals(tmpHeader)) {
					item.setDelFlag(tmpData);
				} else if ("iPlatformId".equals(tmpHeader)) {
					item.setPlatformId(tmpData);
				} else if ("cType".equals(tmpHeader)) {
					item.setType(tmpData);
				} else if ("sTitle".equals(tmpHeader)) {
					item.setTitle(tmpData);
				} else if ("sContent".equals(tmpHeader)) {
					item.setContent(tmpData);
				} else if ("nAppId".equals(tmpHeader)) {
					item.setAppId(tmpData);
				} else if ("nAnnouncementId".equals(tmpHeader)) {
					item.setAnnouncementId(tmpData);
				} else if ("cAppTarget".equals(tmpHeader)) {
					item.setAppTarget(tmpData);
				} else if ("cUrl".equals(tmpHeader)) {
					item.setUrl(tmpData);
				} else if ("sConent".equals(tmpHeader)) {
					item.setContentText(tmpData);
				} else if ("cPicUrl".equals(tmpHeader)) {
					item.setPicUrl(tmpData);
				} else if ("sSignature".equals(tmpHeader)) {
					item.setSignature(tmpData);
				} else if ("sTarget".equals(tmpHeader)) {
					item.setTarget(tmpData);
				} else if ("dSignTime".equals(tmpHeader)) {
					item.setSignTime(tmpData);
				} else if ("dEffectTime".equals(tmpHeader)) {
					item.setEffectTime(tmpData);
				} else if ("award".equals(tmpHeader)) {
                    if (!TextUtils.isEmpty(tmpData)){
                        item.setAward(Boolean.parseBoolean(tmpData));
                    }
                } else if ("cArticleType".equals(tmpHeader)) {
					item.setArticleType(tmpData);
                } else if ("cCdkey".equals(tmpHeader)) {
					item.setCdkey(tmpData);
				}
			}
			notices.add(item);
		}
		sortNotices();
		printAll();
	}

	// Unread notices first, read notices last
	private void sortNotices() {
		// A list of one item keeps server order. Collections.sort is stable, so items with
		// the same read flag also keep their server order.
		if (notices != null && notices.size() > 1) {
			Collections.sort(notices, new Comparator<NoticeItem>() {

				@Override
				public int compare(NoticeItem lhs, NoticeItem rhs) {
					// Returning 1 when only lhs is read moves read items behind unread ones:
					// server order [read A, unread B, read C] becomes [B, A, C].
					if ((lhs.isRead() && rhs.isRead())
							|| (!lhs.isRead() && !rhs.isRead())) {
						return 0;
					} else if (lhs.isRead() && !rhs.isRead()) {
						return 1;
					} else {
						return -1;
					}
				}
			});
		}
	}

	private void printAll() {
		for (NoticeItem ni : notices) {
			ni.print();
		}
	}

	public final boolean hasData() {
		// Returns false both when nothing is loaded (null) and when the reply had no rows.
		if (notices != null && notices.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public final void clearData() {
		// After this, getNotices returns null, not an empty list.
		notices = null;
	}

	/**
	 * Returns the live list, so a caller's changes show up in later calls.
	 */
	public final List<NoticeItem> getNotices() {
		return notices;
	}

}
