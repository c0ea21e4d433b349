/*
 * Class with one private name field and no accessors.
 */
package com.braravik.entity;

public class article {
	private String articleName;
}
