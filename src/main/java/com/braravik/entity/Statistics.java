/*
 * Gathers trip statistics: a list of Distance entries and, for each compass extreme and for the
 * highest point, a spot name with its coordinates. The constructor seeds the list with a TOTAL
 * entry, so a new instance always starts with exactly one distance. Everything else is plain get
 * and set with no checks, so each double stays 0.0 and each name stays null until set. Being
 * Serializable, it can only be serialized while the Distance objects in its list are serializable
 * too.
 */
package com.braravik.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Statistics implements Serializable {
    /**
     * Seeds a TOTAL entry with distance 0. This works even though the list is declared below,
     * because Java runs field initializers before the constructor body, so distanceList is already
     * non-null here.
     */
    public Statistics() {
        Distance distance = new Distance();
        distance.setDistance(0);
        distance.setManner("TOTAL");
        distanceList.add(distance);
    }

    /**
     * Starts non-null so the constructor can add to it. Callers that read it get the live list,
     * and changes they make show up here.
     */
    private ArrayList<Distance> distanceList = new ArrayList<Distance>();

    public ArrayList<Distance> getDistanceList() {
        return distanceList;
    }

    /**
     * Replaces the whole list, including the seeded TOTAL entry. If the new list lacks such an
     * entry, none is added back.
     */
    public void setDistanceList(ArrayList<Distance> distanceList) {
        this.distanceList = distanceList;
    }

    /**
     * Each extreme is stored as separate fields with no link between them. Nothing here checks
     * that the east latitude or longitude actually belongs to the east spot name.
     */
    private double eastLatitude;
    private double eastLongitude;
    private String eastSpotName;
    private double highElevation;
    private double highLatitude;
    private double highLongitude;
    private String highSpotName;
    private double northLatitude;
    private double northLongitude;
    private String northSpotName;
    private double southLatitude;
    private double southLongitude;
    private String southSpotName;
    private double westLatitude;
    public String westSpotName;

    public double getEastLatitude() {
        return eastLatitude;
    }

    public void setEastLatitude(double eastLatitude) {
        this.eastLatitude = eastLatitude;
    }

    public double getEastLongitude() {
        return eastLongitude;
    }

    public void setEastLongitude(double eastLongitude) {
        this.eastLongitude = eastLongitude;
    }

    public String getEastSpotName() {
        return eastSpotName;
    }

    public void setEastSpotName(String eastSpotName) {
        this.eastSpotName = eastSpotName;
    }

    public double getHighElevation() {
        return highElevation;
    }

    public void setHighElevation(double highElevation) {
        this.highElevation = highElevation;
    }

    public double getHighLatitude() {
        return highLatitude;
    }

    public void setHighLatitude(double highLatitude) {
        this.highLatitude = highLatitude;
    }

    public double getHighLongitude() {
        return highLongitude;
    }

    public void setHighLongitude(double highLongitude) {
        this.highLongitude = highLongitude;
    }

    public String getHighSpotName() {
        return highSpotName;
    }

    public void setHighSpotName(String highSpotName) {
        this.highSpotName = highSpotName;
    }

    public double getNorthLatitude() {
        return northLatitude;
    }

    public void setNorthLatitude(double northLatitude) {
        this.northLatitude = northLatitude;
    }

    public double getNorthLongitude() {
        return northLongitude;
    }

    public void setNorthLongitude(double northLongitude) {
        this.northLongitude = northLongitude;
    }

    public String getNorthSpotName() {
        return northSpotName;
    }

    public void setNorthSpotName(String northSpotName) {
        this.northSpotName = northSpotName;
    }

    public double getSouthLatitude() {
        return southLatitude;
    }

    public void setSouthLatitude(double southLatitude) {
        this.southLatitude = southLatitude;
    }

    public double getSouthLongitude() {
        return southLongitude;
    }

    public void setSouthLongitude(double southLongitude) {
        this.southLongitude = southLongitude;
    }

    public String getSouthSpotName() {
        return southSpotName;
    }

    public void setSouthSpotName(String southSpotName) {
        this.southSpotName = southSpotName;
    }

    public double getWestLatitude() {
        return westLatitude;
    }

    public void setWestLatitude(double westLatitude) {
        this.westLatitude = westLatitude;
    }

    public String getWestSpotName() {
        return westSpotName;
    }

    public void setWestSpotName(String westSpotName) {
        this.westSpotName = westSpotName;
    }
}
