/*
 * Resource holding one URL for an update, keyed "update_info", with a descriptor whose factory
 * makes empty instances.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class UpdateInfo extends Property {

	public String url;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(UpdateInfo.class, "update_info") {
			@Override
			public Property factory() {
				return new UpdateInfo();
			}
		};
	}
}
