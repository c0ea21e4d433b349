/*
 * Tracks which map pictures still need to be captured for a trip. initElementCutState builds one
 * entry for the whole trip, with element ID 0, plus one for each element that has child paths.
 * cutMapPicture renders a WebView into a bitmap and hands it to FileService with the matching
 * entry, and updateElementCutState marks an entry as drawn. getUnCutedElement returns the first
 * entry not yet drawn, or -1 once all are drawn. Every lookup is a linear scan by element ID that
 * stops at the first match.
 */
package com.braravik.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.webkit.WebView;

import com.braravik.util.FileService;

import java.io.File;
import java.util.ArrayList;

public class CutPathMapPicture {

    public ArrayList<ElementCutState> elementCutStateList = new ArrayList<ElementCutState>();

    FileService fileService = new FileService();


    public ArrayList<ElementCutState> getElementCutStateList() {
        return elementCutStateList;
    }


    public void setElementCutStateList(ArrayList<ElementCutState> elementCutStateList) {
        this.elementCutStateList = elementCutStateList;
    }


    /**
     * Appends to the list and does not clear it, so a second call adds duplicates that the lookups
     * never reach. Example: one path whose elements 5 and 9 have child paths and whose element 7
     * has none gives entries 0, 5, 9 in that order.
     */
    public void initElementCutState(TripMap mTripMap) {
        ElementCutState fistElementCutState = new ElementCutState();
        fistElementCutState.setElementID(0);
        fistElementCutState.setPathId("0");
        // Element ID 0 is taken by this whole-trip entry, and it comes first, so a real element
        // with ID 0 would be shadowed in every lookup.
        fistElementCutState.setName("整体旅程hu.jpg");
        fistElementCutState.setDrawed(false);
        this.elementCutStateList.add(fistElementCutState);
        ArrayList<Path> pathList = mTripMap.getPathList();
        int l = pathList.size();
        for (int i = 0; i < l; i++) {
            ArrayList<Element> elements = pathList.get(i).getElementList();
            int n = elements.size();
            for (int j = 0; j < n; j++) {
                // Only elements that branch into child paths get their own image.
                // getChildrenPathIDList must not be null here, or size() fails.
                if (elements.get(j).getChildrenPathIDList().size() > 0) {
                    ElementCutState elementCutState = new ElementCutState();
                    elementCutState.setElementID(elements.get(j).getElementID());
                    elementCutState.setName(elements.get(j).getName() + ".jpg");
                    elementCutState.setDrawed(false);
                    // The parent path ID is turned into a string by concatenating it with an empty
                    // string.
                    elementCutState.setPathId(elements.get(j).getParentPathID() + "");
                    this.elementCutStateList.add(elementCutState);
                }
            }
        }
    }


    /**
     * Marks only the first entry with this ID. With no match it returns false and changes nothing.
     */
    public boolean updateElementCutState(int elementID) {
        for (ElementCutState elementCutState : this.elementCutStateList) {
            if (elementCutState.getElementID() == elementID) {
                elementCutState.setDrawed(true);
                return true;
            }
        }
        return false;
    }


    /**
     * Scans in insertion order, so the whole-trip entry (ID 0) is returned first until it is
     * marked as drawn.
     */
    public int getUnCutedElement() {
        for (ElementCutState elementCutState : this.elementCutStateList) {
            if (!elementCutState.isDrawed()) {
                return elementCutState.getElementID();
            }
        }
        return -1;
    }


    /**
     * Returns null when no entry has this ID.
     */
    public String getElementName(int elementID) {
        for (ElementCutState elementCutState : this.elementCutStateList) {
            if (elementCutState.getElementID() == elementID) {
                return elementCutState.getName();
            }
        }
        return null;
    }


    public ElementCutState getElement(int elementID) {
        for (ElementCutState elementCutState : this.elementCutStateList) {
            if (elementCutState.getElementID() == elementID) {
                return elementCutState;
            }
        }
        return null;
    }

    /**
     * This is a non-static inner class, so each instance needs an enclosing CutPathMapPicture, as
     * in initElementCutState.
     */
    public class ElementCutState {
        private int elementID;
        private String name;
        private boolean isDrawed;
        private File file;
        private String pathId;

        public String getPathId() {
            return this.pathId;
        }


        public void setPathId(String pathId) {
            this.pathId = pathId;
        }


        public int getElementID() {
            return this.elementID;
        }


        public File getFile() {
            return this.file;
        }


        public void setFile(File file) {
            this.file = file;
        }


        public void setElementID(int elementID) {
            this.elementID = elementID;
        }


        public String getName() {
            return this.name;
        }


        public void setName(String name) {
            this.name = name;
        }


        public boolean isDrawed() {
            return this.isDrawed;
        }


        public void setDrawed(boolean isDrawed) {
            this.isDrawed = isDrawed;
        }
    }


    /**
     * Captures the WebView's full content. A zero width or height skips saving without any error.
     * An unknown elementId makes getElement return null, which is passed on to saveBitmapToSDCard
     * unchanged.
     */
    public void cutMapPicture(WebView mapWebView, int elementId)
            throws Exception {
        Picture picture = mapWebView.capturePicture();
        int width = picture.getWidth();
        int height = picture.getHeight();

        if (width > 0 && height > 0) {
            // ARGB_8888 takes 4 bytes per pixel, so a 1080×1920 capture needs about 8.3 MB.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            picture.draw(canvas);
            this.fileService.saveBitmapToSDCard(bmp, getElement(elementId));
        }
    }
}
