/*
 * Empty interface that all the message listener interfaces extend, giving them a common type.
 */
package com.braravik.inter;

public interface SendMessageListenserInterface {
}
