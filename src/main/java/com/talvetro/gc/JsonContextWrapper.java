package com.talvetro.gc;

import android.util.Base64;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A challenge context: a flat map of strings kept as Base64 of its JSON object.
 */
public class JsonContextWrapper {

	public String encodeToBase64(HashMap<String, String> map) {
		String json = new JSONObject(map == null ? new HashMap<String, String>() : map).toString();
		return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * An empty or unreadable context gives an empty map.
	 */
	public HashMap<String, String> toHashMap(String context) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(new String(Base64.decode(context, Base64.DEFAULT)));
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.getString(key));
			}
		} catch (JSONException e) {
		} catch (RuntimeException e) {
		}
		return map;
	}
}
