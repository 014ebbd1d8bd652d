/*
 * Fills a resource-typed field by parsing a JSON object with the descriptor of the field's
 * declared type.
 */
package com.talvetro.gc.property;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A field holding another registered resource.
 */
public class NestedProperty extends AbstractProperty {

	NestedProperty(Field field) {
		super(field);
	}

	public Property get(Property object) {
		return (Property) value(object);
	}

	public void set(Property object, Property value) {
		assign(object, value);
	}

	@Override
	void parse(Property object, Object json) throws JSONException {
		// The object is built fresh and replaces any previous value.
		assign(object, Property.getKlass(mField.getType()).parse((JSONObject) json));
	}
}
