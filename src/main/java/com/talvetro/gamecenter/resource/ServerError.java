/*
 * Field-less resource for an error reported by the server, keyed "server_error", with a factory of
 * blank instances.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class ServerError extends Property {

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(ServerError.class, "server_error") {
			@Override
			public Property factory() {
				return new ServerError();
			}
		};
	}
}
