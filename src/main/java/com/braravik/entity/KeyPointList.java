/*
 * Holds a list of KeyPoint that starts empty, so callers can add to it at once, plus a photo count
 * stored separately from that list.
 */
package com.braravik.entity;

import java.util.ArrayList;

public class KeyPointList {

    private ArrayList<KeyPoint> keyPointList = new ArrayList<KeyPoint>();

    public ArrayList<KeyPoint> getKeyPointList() {
        return keyPointList;
    }

    public void setKeyPointList(ArrayList<KeyPoint> keyPointList) {
        this.keyPointList = keyPointList;
    }

    private int photoNums;

    public int getPhotoNums() {
        return photoNums;
    }

    public void setPhotoNums(int photoNums) {
        this.photoNums = photoNums;
    }
}
