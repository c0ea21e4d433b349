/*
 * Serializable cost record whose equals compares all five fields, together with a shallow clone. A
 * clone can be compared with the original to tell whether anything was edited.
 */
package com.braravik.entity;

import java.io.Serializable;
import java.util.Objects;

public class Cost implements Serializable, Cloneable {
	private String costID;
	private String costType;
	private float money;
	private String note;
	private int peopleNum;

	public String getCostID() {
		return costID;
	}

	public void setCostID(String costID) {
		this.costID = costID;
	}

	public String getCostType() {
		return costType;
	}

	public void setCostType(String costType) {
		this.costType = costType;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getPeopleNum() {
		return peopleNum;
	}

	public void setPeopleNum(int peopleNum) {
		this.peopleNum = peopleNum;
	}

	@Override
	public Object clone() {
		try {
			// The fields are strings and primitives, so the shallow copy shares nothing mutable
			// with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Never reached in practice, since the class implements Cloneable.
			return null;
		}
	}

	// 各项内容都相同即视为未修改
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Cost))
			return false;
		Cost other = (Cost) obj;
		// Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, unlike ==.
		return Objects.equals(costID, other.costID) && Objects.equals(costType, other.costType)
				&& Float.compare(money, other.money) == 0 && Objects.equals(note, other.note) && peopleNum == other.peopleNum;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares, so equal costs get equal hashes.
		return Objects.hash(costID, costType, money, note, peopleNum);
	}
}
