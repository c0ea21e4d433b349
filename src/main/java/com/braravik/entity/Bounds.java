/*
 * Declares an empty type with no fields or behaviour.
 */
package com.braravik.entity;

public class Bounds {
}
