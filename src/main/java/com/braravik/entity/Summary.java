/*
 * Holds a trip summary: counts of cities, countries, sights, content and people, plus cost and
 * photo lists, a time object, text info and equipment. Every member only stores or returns a
 * reference or number, with no checks and no copying. Being Serializable, it needs each non-null
 * nested object to be serializable as well.
 */
package com.braravik.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Summary implements Serializable {
    /**
     * All count fields default to 0 and are never derived from the lists.
     */
    private int cityNum;
    /**
     * Unlike KeyPointList, the lists here start null, so a caller must check before iterating.
     */
    private ArrayList<Cost> costList;
    private int countryNum;
    private int sightNum;
    private int contentNum;
    private int peopleNum;

    public int getCityNum() {
        return cityNum;
    }

    public void setCityNum(int cityNum) {
        this.cityNum = cityNum;
    }

    public ArrayList<Cost> getCostList() {
        return costList;
    }

    public void setCostList(ArrayList<Cost> costList) {
        this.costList = costList;
    }

    public int getCountryNum() {
        return countryNum;
    }

    public void setCountryNum(int countryNum) {
        this.countryNum = countryNum;
    }

    public int getSightNum() {
        return sightNum;
    }

    public void setSightNum(int sightNum) {
        this.sightNum = sightNum;
    }

    public int getContentNum() {
        return contentNum;
    }

    public void setContentNum(int contentNum) {
        this.contentNum = contentNum;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    private TrivalDataTime time;

    public TrivalDataTime getTime() {
        return time;
    }

    public void setTime(TrivalDataTime time) {
        this.time = time;
    }

    /**
     * Whatever list is passed is stored as is, and getPhotoList returns that same list.
     */
    private ArrayList<Photo> photoList;

    public ArrayList<Photo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<Photo> photoList) {
        this.photoList = photoList;
    }

    private TextInfo textInfo;

    public TextInfo getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
    }

    private Equiptments equiptments;

    public Equiptments getEquiptments() {
        return equiptments;
    }

    public void setEquiptments(Equiptments equiptments) {
        this.equiptments = equiptments;
    }
}
