/*
 * For replies whose only useful parts are message and excitation; it adds no data.
 */
package com.telvezo.youjia.parse;

public class SimpleParser extends BaseParser {

	@Override
	public void parserJson() {
	}

}
