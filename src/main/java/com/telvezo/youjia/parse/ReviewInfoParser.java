/*
 * Reads a list of reviews. Each element of the top-level data array may set totalSize on the
 * ResponseObject. Each entry of its resultList becomes a ReviewInfo with date, content, score and
 * userId, appended to dataList in reply order.
 */
package com.telvezo.youjia.parse;

import com.telvezo.youjia.modle.ReviewInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewInfoParser extends BaseParser {

	@Override
	public void parserJson() {

		JSONArray jsonArray;
		try {
			JSONObject jsonObj = new JSONObject(mJsonStr);
			jsonArray = jsonObj.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjData = (JSONObject) jsonArray.opt(i);
				
				if (jsonObjData.has("totalSize")) {
					// With several data elements, the last one that has totalSize wins.
					mResponseObject.totalsize = jsonObjData.getString("totalSize");
				}

				
				JSONArray jsonArryArea = jsonObjData.getJSONArray("resultList");
				for (int j = 0; j < jsonArryArea.length(); j++) {
					// Only JSONException is caught, so an entry that is not an object throws out
					// of initJosn; a missing resultList ends the parse after a stack trace.
					JSONObject Data = (JSONObject) jsonArryArea.opt(j);
					ReviewInfo reviewInfo = new ReviewInfo();
					if (Data.has("commentDate")) {
						reviewInfo.commentDate = Data.getString("commentDate");
					}
					if (Data.has("content")) {
						reviewInfo.content = Data.getString("content");
					}
					if (Data.has("score")) {
						reviewInfo.score = Data.getString("score");
					}
					if(Data.has("userId")){
						reviewInfo.userId = Data.getString("userId");
					}
					mResponseObject.dataList.add(reviewInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
