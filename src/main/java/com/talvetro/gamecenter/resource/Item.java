/*
 * Maps the "item" and "item_list" JSON resources; neither declares fields, and each
 * getResourceClass builds a new factory returning an empty instance.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class Item extends Property {

	public static PropertyClass getResourceClass() {
		return new PropertyClass(Item.class, "item") {
			@Override
			public Property factory() {
				return new Item();
			}
		};
	}

	public static class ItemList extends Property {
		public static PropertyClass getResourceClass() {
			return new PropertyClass(ItemList.class, "item_list") {
				@Override
				public Property factory() {
					return new ItemList();
				}
			};
		}
	}
}
