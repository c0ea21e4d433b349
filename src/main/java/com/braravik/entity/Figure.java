/*
 * Serializable holder of a single sex string that can be passed to the constructor or set later.
 */
package com.braravik.entity;

import java.io.Serializable;

public class Figure implements Serializable {
	private String sex;

	public Figure() {
	}

	public Figure(String sex) {
		this.sex = sex;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
