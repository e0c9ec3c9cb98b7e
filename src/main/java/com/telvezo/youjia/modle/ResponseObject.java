/*
 * Result of one parse: the message, the parsed items, and single values that different parsers
 * set.
 */
package com.telvezo.youjia.modle;

import java.util.ArrayList;

public class ResponseObject {
	/**
	 * Empty rather than null when the reply has no excitation key.
	 */
	public String excitation = "";
	public ArrayList<ResponseData> dataList;
	public String message;
	public String totalsize;
	public String version;
	public String bookid;
	public String iconPath;
	public String resultCode;
	public String orderNum;
	public String tn;
}
