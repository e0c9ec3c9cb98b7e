/*
 * One review from a reply: its date, text, score and user id, as strings.
 */
package com.telvezo.youjia.modle;

public class ReviewInfo extends ResponseData {
	public String commentDate;
	public String content;
	public String score;
	public String userId;
}
