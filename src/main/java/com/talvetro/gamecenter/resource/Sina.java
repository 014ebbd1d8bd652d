/*
 * Resource holding the Sina account id, token and secret for a player, keyed "sina", with a
 * factory of blank instances.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class Sina extends Property {

	public String sinaId;
	public String sinaToken;
	public String sinaSecret;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(Sina.class, "sina") {
			@Override
			public Property factory() {
				return new Sina();
			}
		};
	}
}
