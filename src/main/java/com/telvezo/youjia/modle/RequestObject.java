/*
 * Input to RequestBuilder: a method name plus optional string parameters.
 */
package com.telvezo.youjia.modle;

import java.util.HashMap;

public class RequestObject {
	public String method;
	public HashMap<String, String> map;
}
