/*
 * Reads the top-level resultCode of a pay-result reply and stores it in ResponseObject.tn; nothing
 * else is set.
 */
package com.telvezo.youjia.parse;

import org.json.JSONObject;

public class ResultPayParser extends BaseParser {

	@Override
	public void parserJson() {

		try {
			JSONObject jsonObj = new JSONObject(mJsonStr);
			if (jsonObj.has("resultCode")) {
				mResponseObject.tn = jsonObj.getString("resultCode");

			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
