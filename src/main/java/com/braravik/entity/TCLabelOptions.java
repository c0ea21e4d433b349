/*
 * An empty class with no fields or methods.
 */
package com.braravik.entity;

public class TCLabelOptions {
}
