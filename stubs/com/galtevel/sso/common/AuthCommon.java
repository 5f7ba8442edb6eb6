// Small replacement for the SSO sign-in SDK's Bundle/JSON helpers (com.galtevel.sso), which no
// registry serves: both conversions are real, keys and values both ways.
package com.galtevel.sso.common;

import android.os.Bundle;

import com.galtevel.core.common.CLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCommon {
	public static String toJson(Bundle bundle) throws JSONException {
		JSONObject json = new JSONObject();
		for (String key : bundle.keySet()) {
			json.put(key, JSONObject.wrap(bundle.get(key)));
		}
		return json.toString();
	}

	/** Strings, booleans, whole numbers and decimals keep their types; anything else becomes text. */
	public static Bundle toBundle(String json) {
		Bundle bundle = new Bundle();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = obj.get(key);
				if (value instanceof Boolean) {
					bundle.putBoolean(key, (Boolean) value);
				} else if (value instanceof Integer) {
					bundle.putInt(key, (Integer) value);
				} else if (value instanceof Long) {
					bundle.putLong(key, (Long) value);
				} else if (value instanceof Double) {
					bundle.putDouble(key, (Double) value);
				} else {
					bundle.putString(key, value.toString());
				}
			}
		} catch (JSONException e) {
			CLog.e("", "toBundle : " + e.getMessage());
		}
		return bundle;
	}
}
