/*
 * Maps the "channel" JSON resource, a single identifier string; getResourceClass builds a new
 * factory returning an empty Channel on each call.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class Channel extends Property {

	public String identifier;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(Channel.class, "channel") {
			@Override
			public Property factory() {
				return new Channel();
			}
		};
	}
}
