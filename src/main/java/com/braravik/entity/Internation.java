/*
 * Holds three strings whose identity is the cn field alone, so hash-based collections treat
 * entries with equal cn as one item.
 */
package com.braravik.entity;

public class Internation {
	private String en;
	private String cn;
	private String type;

	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	// 以中文名判断是否为同一项
	@Override
	public boolean equals(Object obj) {
		// A null cn makes this false even against the same instance; en and type are never
		// compared.
		return obj instanceof Internation && cn != null && cn.equals(((Internation) obj).cn);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal cn gives an equal hash, and null cn maps to 0.
		return cn == null ? 0 : cn.hashCode();
	}
}
