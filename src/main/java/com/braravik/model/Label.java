/*
 * Declares text, visibility and removal operations for a label, each doing nothing when called.
 */
package com.braravik.model;

public class Label {

    public void getText() {
    }

    public void setText(String strText) {
    }

    public void show() {
    }

    public void hide() {
    }

    public void showShort() {
    }

    public void showLong() {
    }

    public void remove() {
    }
}
