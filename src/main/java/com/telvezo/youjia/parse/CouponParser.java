/*
 * Has the same shape as CommonInfoParser but keeps bookId instead of orderNum. Each data element
 * may set ResponseObject.bookid, and each of its resultList entries becomes a CommonInfo row in
 * dataList.
 */
package com.telvezo.youjia.parse;

import com.telvezo.youjia.modle.CommonInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponParser extends BaseParser {

	@Override
	public void parserJson() {

		JSONArray jsonArray;
		try {
			JSONObject jsonObj = new JSONObject(mJsonStr);
			jsonArray = jsonObj.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Only JSONException is caught below, so an element that is not an object makes
				// this cast throw out of initJosn to the caller.
				JSONObject jsonObjData = (JSONObject) jsonArray.opt(i);
				if (jsonObjData.has("bookId")) {
					// With several data elements, the last one holding bookId wins.
					mResponseObject.bookid = jsonObjData.getString("bookId");
				}

				// A missing resultList throws JSONException, which quietly ends the parse and
				// keeps the rows added so far.
				JSONArray jsonArryArea = ((JSONObject) jsonArray.opt(i))
						.getJSONArray("resultList");
				for (int j = 0; j < jsonArryArea.length(); j++) {
					JSONObject Data = jsonArryArea.getJSONObject(j);
					CommonInfo commonInfo = new CommonInfo();
					if (Data.has("couponName")) {
						commonInfo.couponName = Data.getString("couponName");
					}
					if (Data.has("couponValue")) {
						commonInfo.couponValue = Data.getString("couponValue");
					}
					if (Data.has("amount")) {
						commonInfo.amount = Data.getString("amount");
					}
					mResponseObject.dataList.add(commonInfo);

				}
			}
		} catch (JSONException e) {
		}

	}
}
