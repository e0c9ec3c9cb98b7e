/*
 * Serializes a RequestObject into the JSON text sent to the server: the method at the top, and
 * every map entry as a string value under param.
 */
package com.telvezo.youjia.parse;

import com.telvezo.youjia.modle.RequestObject;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

	public static String build(RequestObject reqObj) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", reqObj.method);
			
			// With no map, the param key is left out entirely. Example: method "a" with map {id=7}
			// gives {"method":"a","param":{"id":"7"}}.
			if (reqObj.map != null) {
				Iterator<String> it = reqObj.map.keySet().iterator();
				JSONObject jsonmap = new JSONObject();
				while (it.hasNext()) {
					String key = it.next();
					String value = reqObj.map.get(key);
					jsonmap.put(key, value);
				}
				json.put("param", jsonmap);
			}
			return json.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, so callers get an empty string instead of an
		// exception.
		return "";
	}
}
