/*
 * A singleton holds the last parsed role list as an array of maps from column name to cell text.
 * parseTable replaces the list, and clear resets it to null.
 */
package com.tortetro.sdkcore.aas.model;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;

/**
 * 角色列表：每行一个 map，键为 header 中的列名
 */
public final class ResultTable {
	private static ResultTable instance;

	/** 未获取时为 null */
	private HashMap<String, String>[] table;

	private ResultTable() {
	}

	public static synchronized ResultTable getInstance() {
		if (instance == null) {
			instance = new ResultTable();
		}
		return instance;
	}

	public void clear() {
		table = null;
	}

	@SuppressWarnings("unchecked")
	public void parseTable(JSONArray data, JSONArray header) throws JSONException {
		// Rows are built into a local array, so table changes only after every row parses; a
		// JSONException leaves the previous table in place.
		HashMap<String, String>[] rows = new HashMap[data.length()];
		for (int i = 0; i < data.length(); i++) {
			JSONArray row = data.getJSONArray(i);
			rows[i] = new HashMap<String, String>();
			for (int j = 0; j < header.length(); j++) {
				// A row shorter than the header throws, extra cells are ignored, and a repeated
				// column name keeps the later cell.
				rows[i].put(header.getString(j), row.getString(j));
			}
		}
		table = rows;
	}

	public HashMap<String, String>[] getTable() {
		return table;
	}
}
