/*
 * Reads a list of bookings. Each element of the top-level data array may carry totalSize and
 * iconPath for the whole reply. Each element also has a resultList whose entries are copied key by
 * key into new OrderInfo objects, which are appended to dataList in reply order.
 */
package com.telvezo.youjia.parse;

import com.telvezo.youjia.modle.OrderInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoParser extends BaseParser {

	@Override
	public void parserJson() {

		JSONArray jsonArray;
		try {
			JSONObject jsonObj = new JSONObject(mJsonStr);
			jsonArray = jsonObj.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjData = (JSONObject) jsonArray.opt(i);
				// These two reply-wide values sit on the data element, not on each order; with
				// several elements the last element's values stay.
				if (jsonObjData.has("totalSize")) {
					mResponseObject.totalsize = jsonObjData.getString("totalSize");
				}
				if (jsonObjData.has("iconPath")) {
					mResponseObject.iconPath = jsonObjData.getString("iconPath");
				}
				// A missing resultList throws JSONException; the catch ends the parse and keeps
				// the orders from earlier entries.
				JSONArray jsonArryArea = jsonObjData.getJSONArray("resultList");
				for (int j = 0; j < jsonArryArea.length(); j++) {
					// Only JSONException is caught, so an entry that is not an object makes this
					// cast throw ClassCastException out through initJosn.
					JSONObject Data = (JSONObject) jsonArryArea.opt(j);
					OrderInfo bookinfo = new OrderInfo();
					// Each key is copied only when present, so an absent key leaves that field
					// null rather than empty.
					if (Data.has("bookId")) {
						// getString also turns numbers into text. Example: "bookId": 42 gives
						// bookId "42".
						bookinfo.bookId = Data.getString("bookId");
					}
					if (Data.has("otherRequest")) {
						bookinfo.otherRequest = Data.getString("otherRequest");
					}
					if (Data.has("bigClassId")) {
						bookinfo.bigClassId = Data.getString("bigClassId");
					}
					if (Data.has("bigClassName")) {
						bookinfo.bigClassName = Data.getString("bigClassName");
					}
					if (Data.has("couponName")) {
						bookinfo.couponName = Data.getString("couponName");
					}
					if (Data.has("couponValue")) {
						bookinfo.couponValue = Data.getString("couponValue");
					}
					if (Data.has("employeeId")) {
						bookinfo.employeeId = Data.getString("employeeId");
					}
					if (Data.has("employeeName")) {
						bookinfo.employeeName = Data.getString("employeeName");
					}
					if (Data.has("orderTime")) {
						bookinfo.orderTime = Data.getString("orderTime");
					}
					if (Data.has("payment")) {
						bookinfo.payment = Data.getString("payment");
					}
					if (Data.has("smallClassId")) {
						bookinfo.smallClassId = Data.getString("smallClassId");
					}
					if (Data.has("smallClassName")) {
						bookinfo.smallClassName = Data.getString("smallClassName");
					}
					if (Data.has("salary")) {
						bookinfo.salary = Data.getString("salary");
					}
					if (Data.has("userId")) {
						bookinfo.userId = Data.getString("userId");
					}
					if (Data.has("userName")) {
						bookinfo.userName = Data.getString("userName");
					}
					if (Data.has("phone")) {
						bookinfo.phone = Data.getString("phone");
					}
					if (Data.has("address")) {
						bookinfo.address = Data.getString("address");
					}
					if (Data.has("booktime")) {
						bookinfo.booktime = Data.getString("booktime");
					}
					if(Data.has("couponId")){
						bookinfo.couponId = Data.getString("couponId");
					}
					if(Data.has("companyId")){
						bookinfo.companyId = Data.getString("companyId");
					}
					if (Data.has("icon")) {
						bookinfo.icon = Data.getString("icon");
					}
					if (Data.has("sex")) {
						bookinfo.sex = Data.getString("sex");
					}
					if (Data.has("age")) {
						bookinfo.age = Data.getString("age");
					}
					if (Data.has("salaryUnit")) {
						bookinfo.salaryUnit = Data.getString("salaryUnit");
					}
					// Added even when no keys matched, so each entry read without error adds
					// exactly one OrderInfo.
					mResponseObject.dataList.add(bookinfo);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
