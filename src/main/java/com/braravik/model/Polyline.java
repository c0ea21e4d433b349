/*
 * Declares ID, path and length accessors whose bodies do nothing.
 */
package com.braravik.model;

public class Polyline {

    public void setID() {
    }

    public void getID() {
    }

    public void getPath() {
    }

    public void setPath() {
    }

    public void getLength() {
    }
}
