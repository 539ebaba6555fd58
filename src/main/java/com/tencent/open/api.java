package com.tencent.open;

/**
 * How the project writes its string literals: each one goes through tencent().
 */
public class api {
	public static String tencent(String text) {
		return text;
	}
}
