/*
 * Two field-less resource types, a product and a product list, each with a descriptor keyed
 * "product" or "product_list" whose factory gives a blank instance.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

public class Product extends Property {

	public static PropertyClass getResourceClass() {
		return new PropertyClass(Product.class, "product") {
			@Override
			public Property factory() {
				return new Product();
			}
		};
	}

	/**
	 * A separate resource type with its own key; in the code shown it holds no Product objects.
	 */
	public static class ProductList extends Property {
		public static PropertyClass getResourceClass() {
			return new PropertyClass(ProductList.class, "product_list") {
				@Override
				public Property factory() {
					return new ProductList();
				}
			};
		}
	}
}
