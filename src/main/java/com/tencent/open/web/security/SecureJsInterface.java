package com.tencent.open.web.security;

/**
 * Whether the focused field of the page is a password field; the host sets it.
 */
public class SecureJsInterface {
	public static boolean isPWDEdit = false;
}
