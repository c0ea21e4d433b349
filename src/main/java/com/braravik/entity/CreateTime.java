/*
 * Serializable holder for one date string, stored under the property name $date.
 */
package com.braravik.entity;

import java.io.Serializable;

public class CreateTime implements Serializable {
	private String $date;

	public String get$date() {
		return $date;
	}

	public void set$date(String $date) {
		this.$date = $date;
	}
}
