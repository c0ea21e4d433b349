/*
 * Groups a list of Tip entries with a Loc and a RefExtend. All three start null, and the setters
 * store the given references without copying them.
 */
package com.braravik.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TipList implements Serializable {

    private Loc loc;
	public Loc getLoc() {
		return loc;
	}
	public void setLoc(Loc loc) {
		this.loc = loc;
	}
	public RefExtend getRefExtend() {
		return refExtend;
	}
	public void setRefExtend(RefExtend refExtend) {
		this.refExtend = refExtend;
	}

	private RefExtend refExtend;
	private ArrayList<Tip> tipList;
	public ArrayList<Tip> getTipList() {
		return tipList;
	}
	public void setTipList(ArrayList<Tip> tipList) {
		this.tipList = tipList;
	}
	
}
