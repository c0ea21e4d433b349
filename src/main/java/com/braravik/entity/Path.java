/*
 * Models a named path as an ordered list of elements, each typed "SPOT" or "TRACE", with an ID and
 * a parent spot ID that defaults to 0. The neighbour methods assume spots and traces alternate, as
 * in [S0, T1, S2, T3, S4]. They find an element's position with indexOf and then step one or two
 * positions, depending on the element's type. Any list of two or fewer elements makes every
 * neighbour method return null.
 */
package com.braravik.entity;

import java.util.ArrayList;

public class Path {
    private int pathID;
    private int parentSpotID = 0;
    private String pathName;

    public int getPathID() {
        return pathID;
    }

    public void setPathID(int pathID) {
        this.pathID = pathID;
    }

    public int getParentSpotID() {
        return parentSpotID;
    }

    public void setParentSpotID(int parentSpotID) {
        this.parentSpotID = parentSpotID;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    /**
     * Package-private and non-null at start. A setter call may replace it with null, which
     * getElement checks for.
     */
    ArrayList<Element> elementList = new ArrayList<Element>();

    public ArrayList<Element> getElementList() {
        return elementList;
    }

    public void setElementList(ArrayList<Element> elementList) {
        this.elementList = elementList;
    }

    /**
     * Returns the first element whose ID matches, whatever its type, or null when none does.
     */
    public Element getElement(int elementID) {
        if (getElementList() == null || getElementList().size() <= 0) {
            return null;
        }
        for (Element element : getElementList()) {
            if (element.getElementID() == elementID) {
                return element;
            }
        }
        return null;
    }

    /**
     * Zero and negative IDs are never searched and give -1. Otherwise the first matching position
     * is returned, so in [S0, T1, S2], ID of S2 gives 2.
     */
    public int spotIndexInPath(int spotID) {
        ArrayList<Element> elementList = getElementList();
        if (spotID <= 0) {
            return -1;
        }
        int eleCount = getElementList().size();
        for (int i = 0; i < eleCount; i++) {
            if (elementList.get(i).getElementID() == spotID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * In [S0, T1, S2, T3, S4], the spot before S2 is S0 (two back) and the spot before T3 is S2
     * (one back). An element not in the list has index -1 and yields null.
     */
    public Element returnPreSpot(Element element) {
        Element preSpot = null;
        ArrayList<Element> elementList = getElementList();
        if (elementList == null || elementList.size() <= 2) {
            return preSpot;
        }
        int elementInd = elementList.indexOf(element);
        if (elementInd >= 2 && element.getElementType().equals("SPOT")) {
            preSpot = elementList.get(elementInd - 2);
        } else if (elementInd >= 1 && element.getElementType().equals("TRACE")) {
            preSpot = elementList.get(elementInd - 1);
        }
        return preSpot;
    }

    /**
     * In [S0, T1, S2, T3, S4], the trace before S2 is T1 (one back) and the trace before T3 is T1
     * (two back). Both cases require index 2 or more, so T1 yields null.
     */
    public Element returnPreTrace(Element element) {
        Element preTrace = null;
        ArrayList<Element> elementList = getElementList();
        if (elementList == null || elementList.size() <= 2) {
            return preTrace;
        }
        int elementInd = elementList.indexOf(element);
        if (elementInd >= 2 && element.getElementType().equals("SPOT")) {
            preTrace = elementList.get(elementInd - 1);
        } else if (elementInd >= 2 && element.getElementType().equals("TRACE")) {
            preTrace = elementList.get(elementInd - 2);
        }
        return preTrace;
    }

    /**
     * In [S0, T1, S2, T3, S4], the spot after S0 is S2 and the spot after T1 is S2, after T3 S4. A
     * spot needs two positions beyond it, a trace one.
     */
    public Element returnNextSpot(Element element) {
        Element nextSpot = null;
        ArrayList<Element> elementList = getElementList();
        // The size bound is checked before the type, so stepping past the end gives null and not
        // an exception.
        if (elementList == null || elementList.size() <= 2) {
            return nextSpot;
        }
        int elementInd = elementList.indexOf(element);
        if (elementList.size() > elementInd + 2 && element.getElementType().equals("SPOT")) {
            nextSpot = elementList.get(elementInd + 2);
        } else if (elementList.size() > elementInd + 1 && element.getElementType().equals("TRACE")) {
            nextSpot = elementList.get(elementInd + 1);
        }
        return nextSpot;
    }

    /**
     * In [S0, T1, S2, T3, S4], the next trace after S0 is T1 and after T1 is T3. For S4 or T3 the
     * bound fails and null is returned.
     */
    public Element returnNextTrace(Element element) {
        Element nextTrace = null;
        ArrayList<Element> elementList = getElementList();
        if (elementList == null || elementList.size() <= 2) {
            return nextTrace;
        }
        int elementInd = elementList.indexOf(element);
        if (element.getElementType().equals("SPOT") && elementList.size() > elementInd + 1) {
            nextTrace = elementList.get(elementInd + 1);
        } else if (element.getElementType().equals("TRACE") && elementList.size() > elementInd + 2) {
            nextTrace = elementList.get(elementInd + 2);
        }
        return nextTrace;
    }
}
