/*
 * Fills a List field by parsing each element of a JSON array into a resource of the list's element
 * type.
 */
package com.talvetro.gc.property;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A List of resources; the element type comes from the field's type argument.
 */
public class ArrayProperty extends AbstractProperty {

	ArrayProperty(Field field) {
		super(field);
	}

	public Object get(Property object) {
		return value(object);
	}

	public void set(Property object, Object list) {
		assign(object, list);
	}

	@Override
	void parse(Property object, Object json) throws JSONException {
		// The field must be declared with a type argument; List<T> yields T, and its descriptor
		// from Property.getKlass parses each element.
		Class<?> type = (Class<?>) ((ParameterizedType) mField.getGenericType()).getActualTypeArguments()[0];
		PropertyClass klass = Property.getKlass(type);
		JSONArray array = (JSONArray) json;
		List<Property> list = new ArrayList<Property>();
		// Every element must be a JSON object or getJSONObject throws; the new list replaces any
		// previous value.
		for (int i = 0; i < array.length(); i++)
			list.add(klass.parse(array.getJSONObject(i)));
		assign(object, list);
	}
}
