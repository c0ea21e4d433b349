/*
 * Single-method callback taking an untyped message, used as a result handler by the map
 * interfaces.
 */
package com.braravik.inter;

public interface Functionhandle {
	public void functionhandle(Object Msg);
}
