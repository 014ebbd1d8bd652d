/*
 * Field-less resource under the key "related", with a descriptor whose factory makes empty
 * instances.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class Related extends Property {

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Related.class, "related") {
			@Override
			public Property factory() {
				return new Related();
			}
		};
	}
}
