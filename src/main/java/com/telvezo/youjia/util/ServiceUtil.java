package com.telvezo.youjia.util;

public class ServiceUtil {

	/** An 11-digit mobile number starting with 1. */
	public static boolean isPhoneNumber(String number) {
		// matches needs the whole string. "13800000000" passes, a 10-digit number fails, and null
		// gives false.
		return number != null && number.matches("1\\d{10}");
	}
}
