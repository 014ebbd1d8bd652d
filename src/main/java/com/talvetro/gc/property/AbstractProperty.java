/*
 * Wraps one reflected field of a resource: value and assign read and write it on an instance, and
 * each subclass's parse turns the JSON value of the field's key into the field's type.
 */
package com.talvetro.gc.property;

import java.lang.reflect.Field;

import org.json.JSONException;

/**
 * One public field of a resource type.
 */
public abstract class AbstractProperty {

	protected final Field mField;

	AbstractProperty(Field field) {
		mField = field;
	}

	Object value(Property object) {
		try {
			return mField.get(object);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	void assign(Property object, Object value) {
		try {
			mField.set(object, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	abstract void parse(Property object, Object json) throws JSONException;
}
