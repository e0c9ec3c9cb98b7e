/*
 * A sub-category id and name, held in BigClassInfo.smallClassList.
 */
package com.telvezo.youjia.modle;

public class SmallClassInfo {
	public String smallClassId;
	public String smallClassName;

	public SmallClassInfo() {
	}

}
