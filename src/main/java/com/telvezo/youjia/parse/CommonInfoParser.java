/*
 * Reads an order-number reply. For each element of the top-level data array it stores orderNum on
 * the ResponseObject, and it turns every resultList entry into a CommonInfo row appended to
 * dataList.
 */
package com.telvezo.youjia.parse;

import com.telvezo.youjia.modle.CommonInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonInfoParser extends BaseParser {

	@Override
	public void parserJson() {

		JSONArray jsonArray;
		try {
			JSONObject jsonObj = new JSONObject(mJsonStr);
			jsonArray = jsonObj.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjData = jsonArray.getJSONObject(i);
				if (jsonObjData.has("orderNum")) {
					// Overwritten for each data element, so with several elements the last one
					// that carries orderNum wins.
					mResponseObject.orderNum = jsonObjData.getString("orderNum");
				}
				
				// getJSONArray throws when resultList is missing; the catch below then ends the
				// whole parse and keeps the rows already added.
				JSONArray jsonArryArea = jsonObjData.getJSONArray("resultList");
				for (int j = 0; j < jsonArryArea.length(); j++) {
					// An entry that is not an object makes this cast throw ClassCastException,
					// which the catch of Exception also absorbs.
					JSONObject Data = (JSONObject) jsonArryArea.opt(j);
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
