/*
 * Flattens a JSON object into a map of string keys to string values, keeping only leaf keys. For
 * example, {"a":{"b":{"c":1}},"d":2} becomes {c="1", d="2"}. Parent keys are dropped, and a
 * repeated key keeps whichever value is written last. Arrays become their JSON text.
 */
package com.miveto.sdk.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ASVJSONUtils {	

	public static  Map<String, String> getJsonValues(String jsonString) throws JSONException{
		JSONObject childObject;
		Map<String, String> values = new HashMap<String, String>();
		// A top-level value that is not an object, such as an array or the literal null, fails
		// this cast with a ClassCastException.
		JSONObject object = (JSONObject) new JSONTokener(jsonString).nextValue();
		if (object != null) {
			for (Iterator<?> itr = object.keys(); itr.hasNext();) {
				final String element = (String) itr.next();
				if (object.get(element) instanceof JSONObject) {
					childObject = (JSONObject) object.get(element);
					values.putAll(getMapFromChildNodes(childObject));
				} else {
					values.put(element, object.get(element).toString());
				}

			}
			return values;
		} else {
			return values;
		}

	} 
		
	public static Map<String, String> getMap(JSONObject obj) throws JSONException {
		Map<String, String> m = new HashMap<String, String>();
	    for(Iterator<?> itr = obj.keys(); itr.hasNext();) {
	        final String k = (String) itr.next();
	        m.put(k, obj.get(k).toString());
	    }
	    return m;
	}
	
	/**
	 * Goes down two levels below childObject; at the third level getMap stores each value's
	 * toString, so any deeper object is kept as raw JSON text.
	 */
	public static Map<String, String> getMapFromChildNodes(JSONObject childObject) throws JSONException {
		JSONObject nestedObject;
		JSONObject innerObject;
		Map<String, String> childMap = new HashMap<String, String>();
		for (Iterator<?> firstItr = childObject.keys(); firstItr.hasNext();) {
			final String firstKey = (String) firstItr.next();
			if (childObject.get(firstKey) instanceof JSONObject) {
				nestedObject = (JSONObject) childObject.get(firstKey);
				for (Iterator<?> secondItr = nestedObject.keys(); secondItr.hasNext();) {
					final String secondKey = (String) secondItr.next();
					if (nestedObject.get(secondKey) instanceof JSONObject) {
						innerObject = (JSONObject) nestedObject.get(secondKey);
						childMap.putAll(getMap(innerObject));
					} else {
						childMap.put(secondKey, nestedObject.get(secondKey).toString());
					}
				}
			} else {
				childMap.put(firstKey, childObject.get(firstKey).toString());
			}

		}
		return childMap;
	}
	
}
