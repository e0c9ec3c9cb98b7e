/*
 * Copies the top-level tn string of a pay reply into ResponseObject.tn; an absent key leaves it
 * null.
 */
package com.telvezo.youjia.parse;

import org.json.JSONObject;

public class NowPayParser extends BaseParser {

	@Override
	public void parserJson() {

		try {
			JSONObject jsonObj = new JSONObject(mJsonStr);
			if (jsonObj.has("tn")) {
				mResponseObject.tn = jsonObj.getString("tn");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
