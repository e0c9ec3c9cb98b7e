/*
 * Sends one request synchronously. It POSTs the JSON text as UTF-8 to CommonData.URL, reads the
 * whole reply into memory, decodes it as UTF-8 and lets the given parser build the ResponseObject.
 * It blocks on the network, and connection, HTTP and parse errors all propagate as exceptions.
 */
package com.telvezo.youjia.util;

import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.parse.BaseParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request's JSON text to the server and hands the reply to the parser.
 */
public class WcConnect {

	public static ResponseObject doRequest(String json, BaseParser parser) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(CommonData.URL).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		// The body has to be fully written before getInputStream sends the request and waits for
		// the reply.
		out.write(json.getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		// The reply is collected as raw bytes and decoded only once at the end, so multi-byte
		// UTF-8 characters split across reads stay intact.
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			reply.write(buffer, 0, n);
		}
		in.close();
		// The parser is filled first and then asked for its result.
		parser.initJosn(reply.toString("UTF-8"));
		return parser.getResponseObject();
	}
}
