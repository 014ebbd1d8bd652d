/*
 * Converts one JSON value to the field's declared type and stores it; copy moves a field value
 * between two instances.
 */
package com.talvetro.gc.property;

import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A string, int, float, boolean, date (epoch milliseconds in JSON) or an array of strings or ints.
 */
public class PrimitiveProperty extends AbstractProperty {

	PrimitiveProperty(Field field) {
		super(field);
	}

	/**
	 * This copies the reference, so both instances end up sharing the same array.
	 */
	public void copy(Property dst, Property src) {
		assign(dst, value(src));
	}

	@Override
	void parse(Property object, Object json) throws JSONException {
		Class<?> type = mField.getType();
		if (type == String.class) {
			// toString stores a JSON number as its text.
			assign(object, json.toString());
		} else if (type == boolean.class) {
			// parseBoolean gives true only for "true" in any letter case, and false for anything
			// else.
			assign(object, Boolean.parseBoolean(json.toString()));
		} else if (type == Date.class) {
			assign(object, new Date(number(json).longValue()));
		} else if (type == String[].class || type == int[].class) {
			JSONArray array = (JSONArray) json;
			Object values = type == int[].class ? new int[array.length()] : new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				if (type == int[].class)
					((int[]) values)[i] = array.getInt(i);
				else
					((String[]) values)[i] = array.getString(i);
			}
			assign(object, values);
		} else if (type == int.class) {
			assign(object, number(json).intValue());
		} else if (type == float.class) {
			// A field of any other type gets no branch and stays unchanged.
			assign(object, number(json).floatValue());
		}
	}

	private static Number number(Object json) {
		// This accepts a number or numeric text: "3.7" becomes Double 3.7, which is stored as 3 in
		// an int field.
		return json instanceof Number ? (Number) json : Double.valueOf(json.toString());
	}
}
