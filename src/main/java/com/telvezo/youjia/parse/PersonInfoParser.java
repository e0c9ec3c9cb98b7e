/*
 * Reads a list of worker profiles. For each element of the top-level data array it keeps totalSize
 * and iconPath on the ResponseObject, and it turns each resultList entry into a PersonInfo
 * appended to dataList. Along the way it writes the class ids it meets into CommonData's static
 * fields. When an entry has no careerTime, it fills that field with a random number.
 */
package com.telvezo.youjia.parse;

import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.PersonInfo;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoParser extends BaseParser {

	@Override
	public void parserJson() {
		JSONArray jsonArray;
		try {
			JSONObject jsonObj = new JSONObject(mJsonStr);
			jsonArray = jsonObj.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjData = (JSONObject) jsonArray.opt(i);
				// Overwritten by each data element, so the last element's value stays.
				if (jsonObjData.has("totalSize")) {
					mResponseObject.totalsize = jsonObjData.getString("totalSize");
				}
				if (jsonObjData.has("iconPath")) {
					mResponseObject.iconPath = jsonObjData.getString("iconPath");
				}
				JSONArray jsonArryArea = jsonObjData.getJSONArray("resultList");
				for (int j = 0; j < jsonArryArea.length(); j++) {
					// Only JSONException is caught, so a resultList entry that is not an object
					// makes this cast throw out of initJosn.
					JSONObject Data = (JSONObject) jsonArryArea.opt(j);
					PersonInfo personInfo = new PersonInfo();
					if (Data.has("age")) {
						personInfo.age = Data.getString("age");
					}
					if (Data.has("serviceScope")) {
						personInfo.serviceScope = Data.getString("serviceScope");
					}
					if (Data.has("careerTime")) {
						personInfo.careerTime = Data.getString("careerTime");
					}else{
						//随机20-99的数字,假数据
						int value = new Random().nextInt(80) + 20;
						// The int is stored back into the entry and read with getString, so
						// careerTime holds its text form. Example: nextInt(80) returning 15 gives
						// 35, stored as "35".
						Data.put("careerTime", value);
						personInfo.careerTime = Data.getString("careerTime");
					}
					if (Data.has("certificate")) {
						personInfo.certificate = Data.getString("certificate");
					}
					if (Data.has("companyId")) {
						personInfo.companyId = Data.getString("companyId");
					}
					if (Data.has("employeeId")) {
						personInfo.employeeId = Data.getString("employeeId");
					}
					if (Data.has("employeeName")) {
						personInfo.employeeName = Data.getString("employeeName");
					}
					if (Data.has("icon")) {
						personInfo.icon = Data.getString("icon");
					}
					if (Data.has("introduction")) {
						personInfo.introduction = Data.getString("introduction");
					}
					if (Data.has("isBook")) {
						personInfo.isBook = Data.getString("isBook");
					}
					if (Data.has("resume")) {
						personInfo.resume = Data.getString("resume");
					}
					if (Data.has("salary")) {
						personInfo.salary = Data.getString("salary");
					}
					if (Data.has("salaryUnit")) {
						personInfo.salaryUnit = Data.getString("salaryUnit");
					}
					if (Data.has("score")) {
						personInfo.score = Data.getString("score");
					}
					if (Data.has("servicePlace")) {
						personInfo.servicePlace = Data.getString("servicePlace");
					}
					if (Data.has("sex")) {
						personInfo.sex = Data.getString("sex");
					}
					if (Data.has("payment")) {
						personInfo.payment = Data.getString("payment");
					}
					if (Data.has("bigClassId")) {
						// These are shared static fields, not per profile. Each entry that has the
						// key overwrites them, so after the loop they hold the values from the
						// last such entry.
						CommonData.bigClassId = Data.getString("bigClassId");
					}
					if (Data.has("smallClassId")) {
						CommonData.smallClassId = Data.getString("smallClassId");
					}
					mResponseObject.dataList.add(personInfo);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
