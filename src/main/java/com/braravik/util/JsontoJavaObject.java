/*
 * Converts each element of a fastjson JSONArray into a MetrojourneyResponseObject through
 * fastjson's bean mapping, keeping the array's order; an empty array gives an empty list.
 */
package com.braravik.util;

import com.alibaba.fastjson.JSONArray;
import com.braravik.entity.MetrojourneyResponseObject;

import java.util.ArrayList;

public class JsontoJavaObject {
	public static ArrayList<MetrojourneyResponseObject> parseJsontoMetrojourneyResponseObject(JSONArray array) {
		ArrayList<MetrojourneyResponseObject> list = new ArrayList<MetrojourneyResponseObject>();
		for (int i = 0; i < array.size(); i++)
			list.add(array.getJSONObject(i).toJavaObject(MetrojourneyResponseObject.class));
		return list;
	}
}
