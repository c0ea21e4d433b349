/*
 * Scores place levels for sights. A fixed table gives each administrative or sight level a number.
 * The methods read that table, adjust a location's score by the places grouped with it, and step
 * to the next lower level or to the next fused place in a group.
 */
package com.braravik.model;

import com.braravik.entity.LocInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BigSightRule implements ILevelRule {
	/**
	 * Maps level name to score. Filled once in the constructor.
	 */
	Map<String, Integer> rule;

	public BigSightRule() {

		Map<String, Integer> rule = new HashMap<String, Integer>();

		rule.put("COUNTRY", 1000);// 国家
		rule.put("ADMINISTRATIVE", 500);// 州（省、直辖市）
		rule.put("SUBADMINISTRATIVE", 500);// 市（地级市）
		rule.put("LOCALITY", 100);// 县（县级市、区、县）
		rule.put("SUBLOCALITY", 100);
		// 以下为景点
		rule.put("SIGHT", 50);// 景点
		rule.put("SUBSIGHT", 40);// 子景点

		this.rule = rule;
	}

	public Map<String, Integer> getRule() {
		return rule;
	}

	/**
	 * A null input or an unknown level scores 0. MAP, SERVICE and SIGHT scores depend on the
	 * location's group.
	 */
	@Override
	public int calLevelValue(LocInfo locInfo) {
		Map<String, Integer> rule = getRule();
		int i = 0;
		if (locInfo == null) {
			return i;
		} else {
			String level = locInfo.myLevel();
			if (level != null) {
				// A map or service location scores 50 if the first LOCALITY or SUBLOCALITY in its
				// group is fused, else 100. For example, COUNTRY, ADMINISTRATIVE, then a fused
				// LOCALITY gives 50.
				if(level.equals("MAP")||level.equals("SERVICE")){
					// 用地图定位的时候，要考察周边是否有景点
					ArrayList<LocInfo> locGroup = locInfo.getLocGroup();
					int l = locGroup.size();
					// An empty group is scored as COUNTRY, which is 1000.
					if (l > 0) {
						for(int i0=0;i0<l;i0++){
							LocInfo locItem = locGroup.get(i0);
							String itemLevel = locItem.myLevel();
							if (itemLevel != null) {
								if (itemLevel.equals("LOCALITY")||itemLevel.equals("SUBLOCALITY")) {
									if(locItem.isFuse()){
										return rule.get("SIGHT");
									}else{
										return rule.get("LOCALITY");
									}
								}
							}
						}
						// 头一个如果是COUNTRY级别，那就说明是在海外地区
						String itemLevel = locGroup.get(0).myLevel();
						// With no locality in the group, a first entry of COUNTRY scores 100.
						// Otherwise the level stays MAP and the result is 0.
						if (itemLevel != null) {
							if (itemLevel.equals("COUNTRY")) {
								return rule.get("LOCALITY");
							}
						}
					}else{
						// 没有关联地点时按国家级别计算
						level = "COUNTRY";
					}
				}
				// 用景点查询的时候
				
				if (level.equals("SIGHT")) {
					// A sight scores 100 if any locality in its group is not fused, otherwise its
					// own 50.
					ArrayList<LocInfo> locGroup = locInfo.getLocGroup();
					for(int i0=0;i0<locGroup.size();i0++){
						LocInfo locItem = locGroup.get(i0);
						String itemLevel = locItem.myLevel();
						if (itemLevel != null) {
							if (itemLevel.equals("LOCALITY")||itemLevel.equals("SUBLOCALITY")) {
								if(!locItem.isFuse()){// 没有并入景点
									return rule.get("LOCALITY");
								}
							}
						}
					}
				}
				if (level.equals("COUNTRY") 
						|| level.equals("ADMINISTRATIVE")
						|| level.equals("SUBADMINISTRATIVE")
						|| level.equals("LOCALITY")
						|| level.equals("SUBLOCALITY")
						|| level.equals("SIGHT")
						|| level.equals("SUBSIGHT")) {
					return rule.get(level);
				}
			}
			return i;
		}
	}

	@Override
	public int calLevelValue(String level) {
		Map<String, Integer> rule = getRule();

		if (level != null) {
			return rule.get(level);
		}
		return 0;
	}

	/**
	 * Returns the highest level scoring strictly below the given one. Between the two 500 levels,
	 * HashMap order decides. SUBSIGHT returns itself.
	 */
	@Override
	public String getNextLevel(String level) {
		String nextLevel = level;
		Map<String, Integer> rule = getRule();

		Map<String, Integer> lowerValues = new HashMap<String, Integer>();
		int levelValue = rule.get(level);
		for (String key : rule.keySet()) {
			Integer value = rule.get(key);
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

	@Override
	public String getMaxLevel(LocInfo locInfoA, LocInfo locInfoB) {
		String maxLevel = locInfoA.myLevel();
		return maxLevel;
	}

	@Override
	public String getLinkLevel(String miniCommonLevel, LocInfo locInfo) {
		String linkLevel = miniCommonLevel;
		return linkLevel;
	}

	/**
	 * 传入某层级的值，获得下一层级的并入景点的值
	 * @param levelValue
	 * @param groups
	 * @return
	 */
	@Override
	public int getNextFuseLevelValue(int levelValue, ArrayList<LocInfo> groups) {
		int nextLevelValue = 0;
		// A value of 0 starts from COUNTRY, at 1000.
		if(levelValue==0){
			nextLevelValue = calLevelValue("COUNTRY");
			return nextLevelValue;
		}
		int l = groups.size();
		for(int i=0;i<l;i++){
			String type = groups.get(i).myLevel();
			// The first entry scoring levelValue marks the position, and the next fused entry
			// after it gives the result. No match gives 0.
			if(calLevelValue(type)==levelValue){// 代表传入的级别存在
				// 查找下一个层级
				for(int j=i+1;j<l;j++){
					if(groups.get(j).isFuse()){
						// 有下一个并入的地点
						nextLevelValue = calLevelValue(groups.get(j).myLevel());
						break;
					}
				}
				// An unfused locality at the end of the group overrides the result to 100. For
				// example, with levelValue 1000 and the group COUNTRY, fused ADMINISTRATIVE,
				// unfused LOCALITY, the result goes 500, then 100.
				if(groups.get(l-1).myLevel().equals("LOCALITY")||groups.get(l-1).myLevel().equals("SUBLOCALITY")){
					if(!groups.get(l-1).isFuse()){// 到了村了
						nextLevelValue = calLevelValue("LOCALITY");
					}
				}
				return nextLevelValue;
			}
		}
		return nextLevelValue;
	}
}
