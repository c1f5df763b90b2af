/*
 * decode returns its argument unchanged, so callers use any text exactly as given.
 */
package com.calrolio.util;

/**
 * Stand-in that decodes nothing: the app's hidden texts are not decoded here, so decode returns
 * the text it is given, unchanged.
 */
public class StringCodec {

	public static String decode(String text) {
		return text;
	}
}
