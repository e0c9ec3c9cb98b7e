/*
 * One coupon row from a reply, kept as raw strings.
 */
package com.telvezo.youjia.modle;

public class CommonInfo extends ResponseData {
	public String couponName;
	public String couponValue;
	public String amount;
}
