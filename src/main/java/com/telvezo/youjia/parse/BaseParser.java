/*
 * Turns one JSON reply string into a ResponseObject in two passes. baseJson reads the shared
 * message and excitation keys, then the subclass's parserJson re-reads the same string for its own
 * data. Callers call initJosn first and getResponseObject after it.
 */
package com.telvezo.youjia.parse;

import com.telvezo.youjia.modle.ResponseObject;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class BaseParser {
	public ResponseObject mResponseObject;
	public String mJsonStr;

	public void initJosn(String jsonstr) {
		// Each call builds a new ResponseObject in baseJson, so one parser can be reused for
		// another string.
		mJsonStr = jsonstr;
		baseJson();
		// a server message means an error reply, so the data part is skipped
		if (mResponseObject.message == null) {
			parserJson();
		}
	}

	public void baseJson() {
		try {
			// Created before parsing, so mResponseObject and an empty dataList exist even when the
			// text is not valid JSON; subclass parsers write into both.
			mResponseObject = new ResponseObject();
			mResponseObject.dataList = new ArrayList<>();
			JSONObject jsonObject = new JSONObject(mJsonStr);
			if (jsonObject.has("message")) {
				mResponseObject.message = jsonObject.getString("message");
			}
			if (jsonObject.has("excitation")) {
				mResponseObject.excitation = jsonObject.getString("excitation");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing message on a parse failure lets initJosn still call parserJson. Example:
			// for text that is not JSON, message stays null, the subclass meets the same parse
			// error, and dataList stays empty.
			mResponseObject.message = null;
		}
	}

	public abstract void parserJson();

	public ResponseObject getResponseObject() {
		return mResponseObject;
	}
}
