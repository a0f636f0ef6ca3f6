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
		Map<String, String> temp = new HashMap<String, String>();
		JSONObject object = (JSONObject) new JSONTokener(jsonString).nextValue();
		if (object != null) {
			for (Iterator<?> itr = object.keys(); itr.hasNext();) {
				final String element = (String) itr.next();
				if (object.get(element) instanceof JSONObject) {
					childObject = (JSONObject) object.get(element);
					temp.putAll(getMapFromChildNodes(childObject));
				} else {
					temp.put(element, object.get(element).toString());
				}

			}
			return temp;
		} else {
			return temp;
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
	
	public static Map<String, String> getMapFromChildNodes(JSONObject childObject) throws JSONException {
		JSONObject obj;
		JSONObject obj1;
		Map<String, String> childMap = new HashMap<String, String>();
		for (Iterator<?> firstItr = childObject.keys(); firstItr.hasNext();) {
			final String firstKey = (String) firstItr.next();
			if (childObject.get(firstKey) instanceof JSONObject) {
				obj = (JSONObject) childObject.get(firstKey);
				for (Iterator<?> secondItr = obj.keys(); secondItr.hasNext();) {
					final String secondKey = (String) secondItr.next();
					if (obj.get(secondKey) instanceof JSONObject) {
						obj1 = (JSONObject) obj.get(secondKey);
						Map<String, String> map = getMap(obj1);
						childMap.putAll(map);
					} else {
						childMap.put(secondKey, obj.get(secondKey).toString());
					}
				}
			} else {
				childMap.put(firstKey, childObject.get(firstKey).toString());
			}

		}
		return childMap;
	}
	
}
