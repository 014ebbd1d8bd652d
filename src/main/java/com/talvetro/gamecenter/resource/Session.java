/*
 * Resource holding only a session id, keyed "session"; its descriptor's factory gives empty
 * instances.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class Session extends Property {

	public String id;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(Session.class, "session") {
			@Override
			public Property factory() {
				return new Session();
			}
		};
	}
}
