/*
 * Holds the same level table as BigSightRule, but as strings that are rebuilt on each call. Offers
 * static lookups for the next lower level and the higher of two levels.
 */
package com.braravik.model;

import java.util.HashMap;
import java.util.Map;

public final class LevelRule {

	public static Map<String, String> createRule() {

		Map<String, String> rule = new HashMap<String, String>();

		rule.put("COUNTRY", "1000");// 国家
		rule.put("ADMINISTRATIVE", "500");// 州（省、直辖市）
		rule.put("SUBADMINISTRATIVE", "500");// 市（地级市）
		rule.put("LOCALITY", "100");// 县（县级市、区、县）
		rule.put("SUBLOCALITY", "100");
		// 以下为景点
		rule.put("SIGHT", "50");// 景点
		rule.put("SUBSIGHT", "40");// 子景点

		return rule;
	}

	/**
	 * Returns the highest level scoring strictly below the given one. SUBSIGHT has nothing lower,
	 * so it returns null.
	 */
	public static String getNextLevel(String level) {
		String nextLevel = null;
		Map<String, String> rule = createRule();

		Map<String, Integer> lowerValues = new HashMap<String, Integer>();
		// The table values are strings, so each is parsed before comparing.
		int levelValue = Integer.parseInt(rule.get(level));
		for (String key : rule.keySet()) {
			Integer value = Integer.parseInt(rule.get(key));
			if (levelValue > value) {
				lowerValues.put(key, value);
			}
		}
		Integer nextMax = 0;
		for (String key : lowerValues.keySet()) {
			if (nextMax < lowerValues.get(key)) {
				nextMax = lowerValues.get(key);
				nextLevel = key;
			}
		}

		return nextLevel;
	}

	public static String getMaxLevel(String levelA, String levelB) {
		Map<String, String> rule = createRule();

		String level;
		// Ties go to levelA, so ADMINISTRATIVE against SUBADMINISTRATIVE returns ADMINISTRATIVE.
		if (Integer.parseInt(rule.get(levelA)) >= Integer.parseInt(rule
				.get(levelB))) {
			level = levelA;
		} else {
			level = levelB;
		}

		return level;
	}
}
