/*
 * Map-page listener with one callback that receives a journey date message as a string.
 */
package com.braravik.inter;

public interface SendMessageMapInterface extends SendMessageListenserInterface {
	
	public void journeyDate(String msg);
}
