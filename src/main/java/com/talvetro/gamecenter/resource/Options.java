/*
 * Maps the "options" JSON resource; copyOptions passes another Options to Property's shallowCopy
 * on this object.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class Options extends Property {

	public static PropertyClass getResourceClass() {
		return new PropertyClass(Options.class, "options") {
			@Override
			public Property factory() {
				return new Options();
			}
		};
	}

	public void copyOptions(Options options) {
		shallowCopy(options);
	}
}
