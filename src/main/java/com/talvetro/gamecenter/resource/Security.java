/*
 * Resource holding a player's phone, whether a password is set and whether payment needs extra
 * security, keyed "security".
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class Security extends Property {

	public String phone;
	public boolean isPasswordSet;
	public boolean paySecurityRequired;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(Security.class, "security") {
			@Override
			public Property factory() {
				return new Security();
			}
		};
	}

	/**
	 * Takes the values of security through the inherited shallowCopy.
	 */
	public void copySecurity(Security security) {
		shallowCopy(security);
	}
}
