package com.talvetro.gc.request;

/**
 * A JsonRequest that writes (POST).
 */
public abstract class UpdateRequest extends JsonRequest {

	@Override
	public String getMethod() {
		return "POST";
	}
}
