/*
 * Serializable holder that ties a list of Cost entries to a RefExtend and a Loc. All three fields
 * start null and are filled only through the setters.
 */
package com.braravik.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CostList implements Serializable {

	private RefExtend refExtend;
	private ArrayList<Cost> costList ;
	private Loc loc;// POI的位置
	
	public RefExtend getRefExtend() {
		return refExtend;
	}
	public void setRefExtend(RefExtend refExtend) {
		this.refExtend = refExtend;
	}
	public ArrayList<Cost> getCostList() {
		return costList;
	}
	public void setCostList(ArrayList<Cost> costList) {
		this.costList = costList;
	}
	public Loc getLoc() {
		return loc;
	}
	public void setLoc(Loc loc) {
		this.loc = loc;
	}
	
}
