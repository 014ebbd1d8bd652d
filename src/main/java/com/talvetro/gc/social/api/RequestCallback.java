/*
 * Failure half shared by the SocialProx callbacks; each one adds its own onSuccess.
 */
package com.talvetro.gc.social.api;

public interface RequestCallback {
	public void onFail(String reason);
}
