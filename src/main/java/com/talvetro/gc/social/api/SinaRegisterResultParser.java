/*
 * Pulls the text of the register and activate tags out of the answer by plain string search; a
 * missing register tag gives null.
 */
package com.talvetro.gc.social.api;

/**
 * 解析手机注册返回的xml
 */
public class SinaRegisterResultParser {

	public static RegisterResult parse(String response) {
		RegisterResult result = new RegisterResult();
		result.register = tag(response, "register");
		result.activate = tag(response, "activate");
		return result.register == null ? null : result;
	}

	private static String tag(String response, String name) {
		int begin = response.indexOf("<" + name + ">");
		int end = response.indexOf("</" + name + ">");
		if (begin == -1 || end < begin) {
			return null;
		}
		// The +2 skips the angle brackets: <register>1</register> gives begin 0 and text from 10
		// to 11, so 1.
		return response.substring(begin + name.length() + 2, end).trim();
	}
}
