/*
 * Keeps the phone's contact list and the subset picked for an invite, shared through one lazily
 * created instance. loadContacts starts an asynchronous query of phone-number rows sorted by
 * sort_key; ContactQueryHandler.onQueryComplete turns each row into a ContactBean with pinyin
 * taken from the name, replaces the stored list and tells the listener whether any row came back.
 * refreshSelectedContacts then walks that list and rebuilds selectedContacts as maps keyed
 * "item_name" and "item_phonenum", the keys TeamSmsSender.sendSms reads, so it has to run after a
 * load has finished.
 */
package com.tortetro.mobilesdk.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.tortetro.sdkcore.util.DebugLog;
import com.spare.pinyin.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 手机联系人缓存类
 */
public final class ContactCache {

	private static final String TAG = "ContactCache";

	/**
	 * Replaced as a whole by each finished query and null until the first one completes.
	 */
	private ArrayList<ContactBean> contacts;
	private ArrayList<HashMap<String, String>> selectedContacts;

	private static ContactCache instance;

	public static synchronized ContactCache getInstance() {
		if (instance == null) {
			instance = new ContactCache();
		}
		return instance;
	}

	private ContactCache() {
	}

	/**
	 * @return 邀请联系人
	 */
	public final ArrayList<HashMap<String, String>> getSelectedContacts() {
		return selectedContacts;
	}

	/**
	 * 初始化邀请联系人列表
	 */
	public final void initSelectedContacts() {
		// Reuses the existing list object when there is one, so a caller still holding the list
		// from getSelectedContacts sees it emptied.
		if (selectedContacts == null) {
			selectedContacts = new ArrayList<HashMap<String, String>>();
			DebugLog.d(TAG, "initSecCon has new list");
		} else {
			selectedContacts.clear();
			DebugLog.d(TAG, "initSecCon has clear list");
		}
	}

	/**
	 * 刷新被选中的手机联系人
	 */
	public final void refreshSelectedContacts() {
		if (selectedContacts == null) {
			selectedContacts = new ArrayList<HashMap<String, String>>();
			DebugLog.d(TAG, "addSecCon new list");
		} else {
			selectedContacts.clear();
			DebugLog.d(TAG, "addSecCon clear list");
		}

		HashMap<String, String> selectedContact;
		// Only beans whose selected flag is true are copied, and each map holds the name and
		// number strings rather than the bean itself.
		for (ContactBean contactBean : contacts) {
			if (contactBean.getSelected()) {
				selectedContact = new HashMap<String, String>();
				selectedContact.put("item_name", contactBean.getName());
				selectedContact.put("item_phonenum", contactBean.getNumber());
				selectedContacts.add(selectedContact);
			}
		}
	}

	public final void clearSelectedContacts() {
		selectedContacts.clear();
		DebugLog.d(TAG, "delSecCon has clear list");
	}

	/**
	 * 加载手机联系人
	 * 
	 * @param context 上下文
	 * @param result 加载结果监听
	 */
	public final void loadContacts(Context context, SnailQueryContactListener result) {
		// 获取手机联系人
		Uri URI = Phone.CONTENT_URI;
		// Column order matters because onQueryComplete reads by index: 1 is the display name, 2
		// the number, 3 sort_key, 4 the contact id, 5 the photo id and 6 the lookup key, while
		// index 0 is never read.
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key", Phone.CONTACT_ID,
				Phone.PHOTO_ID, Phone.LOOKUP_KEY };
		// 按照sort_key升序
		String sortOrder = "sort_key COLLATE LOCALIZED asc";

		ContactQueryHandler handler = new ContactQueryHandler(context.getContentResolver(), result);
		// Token 0 and a null cookie are passed, and onQueryComplete uses neither.
		handler.startQuery(0, null, URI, projection, null, null, sortOrder);
	}

	/**
	 * @return 手机联系人
	 */
	public final ArrayList<ContactBean> getContacts() {
		return contacts;
	}

	/**
	 * [释放单例]
	 */
	public static void releaseInstance() {
		// Later getInstance calls build an empty cache, while a query still running writes its
		// results into the old instance through its owner field.
		instance = null;
		DebugLog.d(TAG, "==========releaseInstance");
	}

	/**
	 * 汉字转为拼音
	 * 
	 * @param chinese
	 *            汉字字符串
	 * @return 拼音
	 */
	private static String toPinyin(String chinese) {
		ArrayList<HanziToPinyin.Token> pinList = HanziToPinyin.getInstance().get(chinese);
		StringBuilder sb = new StringBuilder();
		if (pinList.size() > 0) {
			for (HanziToPinyin.Token token : pinList) {
				// 类型为2的片段取转换结果，其余取原文
				if (2 == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}

		// An empty token list gives "", which ContactBean.setPinyin then turns into the sort
		// letter "#".
		return sb.toString().toLowerCase();
	}

	/**
	 * 异步查询手机联系人
	 */
	final class ContactQueryHandler extends AsyncQueryHandler {
		private ContactCache owner;

		private SnailQueryContactListener result;

		public ContactQueryHandler(ContentResolver cr, final SnailQueryContactListener result) {
			super(cr);
			owner = ContactCache.this;
			this.result = result;
		}

		@Override
		protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
			DebugLog.d(TAG, "=====onQueryComplete");
			// The list is replaced before the cursor is checked, so a null or empty cursor leaves
			// an empty list and the listener receives false.
			owner.contacts = new ArrayList<ContactBean>();
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String name;
				String number;
				String sortKey;
				int contactID;
				Long photoID;
				String lookUpKey;

				ContactBean contact;
				for (int i = 0; i < cursor.getCount(); i++) {
					// Each row is one phone number, so a contact with two numbers becomes two
					// beans that share a contact id.
					cursor.moveToPosition(i);
					name = cursor.getString(1);
					number = cursor.getString(2);
					sortKey = cursor.getString(3);
					contactID = cursor.getInt(4);
					photoID = cursor.getLong(5);
					lookUpKey = cursor.getString(6);

					contact = new ContactBean();
					contact.setName(name);
					contact.setNumber(number);
					contact.setSortKey(sortKey);
					contact.setContactId(contactID);
					contact.setPhotoId(photoID);
					contact.setLookupKey(lookUpKey);

					// The name set above drives nameInitial, while this pinyin drives sortLetter.
					contact.setPinyin(toPinyin(name));

					contact.print();

					owner.contacts.add(contact);
				}
			}
			// The base class does nothing with the cursor, so it is closed here.
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				cursor.close();
			}
			if (owner.contacts != null && owner.contacts.size() > 0) {
				result.result(true);
			} else {
				result.result(false);
			}
		}
	}
}
