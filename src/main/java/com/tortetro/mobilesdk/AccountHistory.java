/*
 * Keeps a per-app history of logged-in accounts, each with a user name, session token and remember
 * flag, as a list with the most recent first. The list is stored as a JSON array encrypted twice:
 * first with a fixed literal key, then with a key built from the device code. The Context
 * constructor builds that key and loads the file. saveAccount and removeAccount edit the list in
 * memory and then rewrite the whole file through saveToFile.
 */
package com.tortetro.mobilesdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tortetro.sdkcore.localdata.sharedprefs.SharedPrefsHelper;
import com.tortetro.sdkcore.model.AccountInfo;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.CryptoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountHistory {
    /**
     * Created on the first getInstance call and returned unchanged afterwards, so the Context
     * passed to later calls is not used.
     */
    public static AccountHistory sInstance;
	public List<AccountInfo> accounts;
	public String imeiKey;

	/**
	 * Leaves accounts and imeiKey null, while load, saveToFile and the lookups rely on the setup
	 * done by the Context constructor.
	 */
	public AccountHistory() {
	}

	public static AccountHistory getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AccountHistory(context);
		}
		return sInstance;
	}
	
	public AccountHistory(Context context) {
		//imei
		imeiKey = AppUtil.getIMEICode(context);
		// Without a device code, the key falls back to the same fixed literal used for the inner
		// encryption layer.
		if (TextUtils.isEmpty(imeiKey)) {
			imeiKey = "AES_KEY_16_BYTES";
		}
		// Codes of up to 16 characters are padded with "a" to exactly 16, so a 15-character code
		// gains one "a"; longer codes are kept whole.
		if (imeiKey.length() <= 16) {
			while (imeiKey.length() < 16) {
				imeiKey += "a";
			}
		}
		
		accounts = new ArrayList<AccountInfo>();
		// Loading must come after the key is settled, because decryption needs it.
		load(context);
	}
	
	@SuppressWarnings("unused")
    public final void load(Context context) {
		String cacheFileName = getCacheFileName(context);
		String loadStr = SharedPrefsHelper.readFile(cacheFileName, null);
		// A null or empty read leaves the list empty.
		if(!TextUtils.isEmpty(loadStr)) {
			try {
				// Decryption removes the layers in the reverse of saveToFile's order: the device
				// key first, then the fixed key.
				String aesDecryptHexStr = CryptoUtils.aesDecryptHex(loadStr, imeiKey);
				aesDecryptHexStr = CryptoUtils.aesDecryptHex(aesDecryptHexStr, "AES_KEY_16_BYTES");
				JSONArray jsonArr = new JSONArray(aesDecryptHexStr);
				// The list is cleared only after the text parses as a JSON array; a later failure,
				// such as an entry with no "a", is caught below and keeps the entries added so
				// far.
				accounts.clear();
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					AccountInfo accountInfo = new AccountInfo();
					accountInfo.userName = jsonObj.getString("a");
					// "b" and "r" are optional and default to an empty string and false.
					accountInfo.sessionToken = jsonObj.optString("b");
					accountInfo.rememberLogin = jsonObj.optBoolean("r");
					accounts.add(accountInfo);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public List<AccountInfo> getAccounts() {
		return accounts;
	}

	/**
	 * Moves an existing entry for userName to the front, or adds a new one there, overwrites its
	 * token and flag, then rewrites the file; userName must not be null.
	 */
	public void saveAccount(Context context, final String userName, final String sessionToken, boolean rememberLogin) {
		AccountInfo findAccount = null;
		for (int i = 0; i < accounts.size(); i++) {
			if (userName.equals(accounts.get(i).userName)) {
				findAccount = accounts.remove(i);
				break;
			}
		}
		if (findAccount == null) {
			findAccount = new AccountInfo();
		}
		findAccount.userName = userName;
        findAccount.sessionToken = sessionToken;
        findAccount.rememberLogin = rememberLogin;
		
		accounts.add(0, findAccount);
		saveToFile(context);
	}
	
	/**
	 * Returns the session token of the first matching user, or an empty string when none matches.
	 */
	public String getAccountExtra(String userName) {
		for (int i = 0; i < accounts.size(); i++) {
			if (userName.equals(accounts.get(i).userName)) {
				return accounts.get(i).sessionToken;
			}
		}
		return "";
	}
	
	public boolean isRemembered(String userName) {
	    for (AccountInfo accountInfo : accounts) {
	        if (accountInfo.userName.equals(userName)) {
	            return accountInfo.rememberLogin;
	        }
	    }
	    
	    return false;
	}

	public void removeAccount(Context context, final String userName) {
		for (int i = 0; i < accounts.size(); i++) {
			if (userName.equals(accounts.get(i).userName)) {
				accounts.remove(i);
				break;
			}
		}
		// The file is rewritten even when no entry matched.
		saveToFile(context);
	}

	public final void saveToFile(Context context) {
		try {
			JSONArray jsonArr = new JSONArray();
			for (int i = 0; i < accounts.size(); i++) {
				// Entries at index 10 and above are not written to the JSON.
				if(i >= 10) {
					accounts.remove(i);
					continue;
				}
				try {
					AccountInfo accountInfo = accounts.get(i);
					JSONObject obj = new JSONObject();
					obj.put("a", accountInfo.userName);
					obj.put("b", accountInfo.sessionToken);
					obj.put("r", accountInfo.rememberLogin);
					jsonArr.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The layer order must mirror load: the fixed key encrypts first and the device key
			// second.
			String aesEncryptHexStr = CryptoUtils.aesEncryptHex(jsonArr.toString(), "AES_KEY_16_BYTES");
			aesEncryptHexStr = CryptoUtils.aesEncryptHex(aesEncryptHexStr,imeiKey);
			String cacheFileName = getCacheFileName(context);
			// only written when external storage is mounted
			if (!Environment.getExternalStorageState().equals("mounted")) {
				return;
			}
			File file = SharedPrefsHelper.getFile(cacheFileName);
			// Parent directories are created first so the stream below can open the file.
			file.getParentFile().mkdirs();
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try (FileOutputStream stream = new FileOutputStream(file)) {
				stream.write(aesEncryptHexStr.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		} catch (Exception e) { //防止意外的异常
			e.printStackTrace();
		}
	}

	/**
	 * The name depends only on the package name, so each app using the SDK keeps its own history
	 * file, and load and saveToFile agree on it.
	 */
	public static String getCacheFileName(Context context) {
		return context.getPackageName() + "_p_n_array";
	}

}
