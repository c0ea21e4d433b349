/*
 * Passes every level query on to the ILevelRule given to its constructor. Callers can therefore
 * use a scheme such as BigSightRule through one fixed set of calls.
 */
package com.braravik.model;

import com.braravik.entity.LocInfo;

import java.util.ArrayList;

public class LayerRlue {
	
	/**
	 * Set once in the constructor. If it is null, every method throws NullPointerException.
	 */
	private ILevelRule levelRule;
	public LayerRlue(ILevelRule levelRule){
		this.levelRule = levelRule;
	}
	
	public String getLinkLevel(String miniCommonLevel, LocInfo locInfo){
		return levelRule.getLinkLevel(miniCommonLevel,locInfo);
	}
	
	public int calLevelValue(LocInfo locInfo){
		return levelRule.calLevelValue(locInfo);
	}
	
	public int calLevelValue(String level){
		return levelRule.calLevelValue(level);
	}
	
	public String getNextLevel(String level){
		return levelRule.getNextLevel(level);
	}
	
	public String getMaxLevel(LocInfo locInfoA, LocInfo locInfoB){
		return levelRule.getMaxLevel(locInfoA, locInfoB);
	}
	
	public int getNextFuseLevelValue(int levelValue, ArrayList<LocInfo> groups){
		return levelRule.getNextFuseLevelValue(levelValue,groups);
	}
}
