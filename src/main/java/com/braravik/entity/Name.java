/*
 * Serializable wrapper around a single name string.
 */
package com.braravik.entity;

import java.io.Serializable;

public class Name implements Serializable {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
