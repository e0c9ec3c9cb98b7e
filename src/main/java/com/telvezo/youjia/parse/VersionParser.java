/*
 * Copies the top-level version string into ResponseObject.version; dataList stays empty and an
 * absent key leaves version null.
 */
package com.telvezo.youjia.parse;

import org.json.JSONObject;

public class VersionParser extends BaseParser {

	@Override
	public void parserJson() {

		try {
			JSONObject jsonObj = new JSONObject(mJsonStr);
			if (jsonObj.has("version")) {
				mResponseObject.version = jsonObj.getString("version");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
