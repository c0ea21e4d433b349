/*
 * Chain of handlers in which each request goes to the first handler whose getType equals the
 * request's type.
 */
package com.braravik.inter;

import com.braravik.entity.AbstractRequest;

public abstract class AbstractHandler {

	public AbstractHandler nextabstractHandler;

	/**
	 * Otherwise the request passes to nextabstractHandler, and each forward prints the type; a
	 * request with a null object, or one that no handler matches, is dropped.
	 */
	public final void handleRequest(AbstractRequest abstractRequest) {
		if(abstractRequest.getObject() != null){
			if (getType().equals(abstractRequest.getType())) {
				handle(abstractRequest.getObject());
			} else {
				if (nextabstractHandler != null) {
					System.out.println(abstractRequest.getType());
					nextabstractHandler.handleRequest(abstractRequest);
				}
			}
		}
	}
	protected abstract String getType();
	protected abstract void handle(Object obj);
}
