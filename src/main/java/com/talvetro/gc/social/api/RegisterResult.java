/*
 * SinaRegisterResultParser fills these fields; activate is null when its tag is absent.
 */
package com.talvetro.gc.social.api;

/**
 * 手机注册的结果，register与activate都为"1"时注册成功
 */
public class RegisterResult {
	public String register;
	public String activate;
}
