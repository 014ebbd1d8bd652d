package com.talvetro.gc.property;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a resource type: its public instance fields, keyed by field name, which are both the
 * copyable properties and the JSON keys of the type.
 */
public abstract class PropertyClass {

	public final Class<? extends Property> objectClass;

	public final String className;

	public final Map<String, AbstractProperty> properties = new HashMap<String, AbstractProperty>();

	public PropertyClass(Class<? extends Property> objectClass, String className) {
		this.objectClass = objectClass;
		this.className = className;
		for (Field f : objectClass.getFields()) {
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0)
				continue;
			Class<?> type = f.getType();
			properties.put(f.getName(), Property.class.isAssignableFrom(type) ? new NestedProperty(f)
					: List.class.isAssignableFrom(type) ? new ArrayProperty(f) : new PrimitiveProperty(f));
		}
	}

	public abstract Property factory();

	/**
	 * Builds an instance from a JSON object. Missing or null keys leave the field unset.
	 */
	public Property parse(JSONObject json) throws JSONException {
		Property object = factory();
		for (Map.Entry<String, AbstractProperty> pair : properties.entrySet()) {
			if (!json.isNull(pair.getKey()))
				pair.getValue().parse(object, json.get(pair.getKey()));
		}
		return object;
	}
}
