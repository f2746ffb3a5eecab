/*
 * Tests whether a nonblank string holds only digit characters, with sample calls in main.
 */
package com.ebay.tools.util;

public class LangUtils {
    public static boolean isInt(String s) {
	if (s == null || "".equals(s.trim())) {
	    return false;
	}
	for (char c: s.toCharArray()) {
	    // A sign, space or point fails, so "123.444" is false.
	    if (!Character.isDigit(c)) {
		return false;
	    }
	}
	return true;
    }

    public static void main(String[] args) {
	System.out.println(isInt(null));
	System.out.println(isInt(""));
	System.out.println(isInt("asdf"));
	System.out.println(isInt("123"));
	System.out.println(isInt("123.444"));
    }
}
