/*
 * Pairs a request's type tag with its response body; handlers branch on the tag and cast the body.
 */
package com.braravik.entity;

public class AbstractRequest {
	private String type;
	private Object object;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
