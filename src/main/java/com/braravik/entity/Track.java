/*
 * Empty Serializable class with no fields or behaviour.
 */
package com.braravik.entity;

import java.io.Serializable;

public class Track implements Serializable {
}
