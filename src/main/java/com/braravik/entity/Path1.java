/*
 * Holds one route as an ordered list of elements that alternate spot, trace, spot, and reads and
 * edits that list by position. The four return* lookups find an element's index with indexOf and
 * step one or two places to the neighbouring spot or trace, so they depend on the alternation
 * holding. insertElement keeps the alternation when it adds a spot: it creates or redirects the
 * connecting Trace objects, and it uses the same lookups to find the spot that follows the
 * insertion point.
 */
package com.braravik.entity;

import java.util.ArrayList;
import java.util.Iterator;

public class Path1 {

	private int pathID;
	
	private String pathName;
	
	ArrayList<Element1> elementList = new ArrayList<Element1>();
	
	/**
	 * 0 marks a top-level path that hangs off the map itself rather than off a spot, which is how
	 * TripMap1.delPath reads it.
	 */
	private int parentSpotID=0;
	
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
	public ArrayList<Element1> getElementList() {
		return elementList;
	}
	public void setElementList(ArrayList<Element1> elementList) {
		this.elementList = elementList;
	}
	
	/**
	 * Scans the list in order and returns the first element with a matching ID, or null when the
	 * list is null, empty or has no match.
	 */
	public Element1 getElement(int elementID){
		if(this.getElementList()!=null&&this.getElementList().size()>0){
			Iterator<Element1> iterator=this.getElementList().iterator();
			while(iterator.hasNext()){
				Element1 spot=iterator.next();
				if(spot.getElementID()==elementID){
					return spot;
				}
			}
		}
		return null;
	}
	/**
	 * Returns the index of the first element with the given ID, or -1 when the ID is zero or
	 * negative or is not present.
	 */
	public int spotIndexInPath(int elementID) {
		int returnIndex = -1;
		this.getElementList();
		if (elementID > 0) {
			ArrayList<Element1> list = this.getElementList();

			int l = list.size();

			for (int i = 0; i < l; i++) {
				Element1 iElement = list.get(i);
				
				if (iElement.getElementID() == elementID) {
					returnIndex = i;
					break;
				}

			}
		}

		return returnIndex;

	}


	
	/**
	 * Lists with fewer than three elements give null. A spot's previous spot is two places back,
	 * past the trace between them, and a trace's previous spot is one place back; e.g. in [A, t1,
	 * B, t2, C] the previous spot of C at index 4 is B at index 2.
	 */
	public Spot returnPreSpot(Element1 element) {

		Spot preSpot = null;
		
		ArrayList<Element1> list = this.getElementList();

		if(list != null && list.size()>2){
			int index = list.indexOf(element);
			
			
			if(index >= 2 && element.getElementType().equals("SPOT")){
				preSpot = (Spot) list.get(index-2);
			}else if(index >= 1 && element.getElementType().equals("TRACE")){
				preSpot = (Spot) list.get(index-1);
			}
		}
		return preSpot;
	}
	
	
	/**
	 * Mirrors returnPreSpot for traces: one place back from a spot, two places back from a trace.
	 * A trace needs index 2 or more, so in [A, t1, B, t2, C] the trace t1 gets null.
	 */
	public Trace returnPreTrace(Element1 element) {

		Trace preTrace = null;

		ArrayList<Element1> list = this.getElementList();

		if(list != null && list.size()>2){
			int index = list.indexOf(element);
			
			if(index >= 2 && element.getElementType().equals("SPOT")){
				preTrace = (Trace) list.get(index-1);
			}else if(index >= 2 && element.getElementType().equals("TRACE")){
				preTrace = (Trace) list.get(index-2);
			}
		}

		return preTrace;
	}
	
		
	/**
	 * Looks forward instead and gives null when the step would run past the end; in [A, t1, B] the
	 * next spot of A is B at index 2, and B has none.
	 */
	public Spot returnNextSpot(Element1 element) {
		
		Spot nextSpot = null;
		
		ArrayList<Element1> list = this.getElementList();

		if(list != null && list.size()>2){
			int index = list.indexOf(element);
			
			if(list.size() > index+2 && element.getElementType().equals("SPOT")){
				nextSpot = (Spot) list.get(index+2);
			}else if(list.size() > index+1 && element.getElementType().equals("TRACE")){
				nextSpot = (Spot) list.get(index+1);
			}
		}
		return nextSpot;
	}
	
	public Trace returnNextTrace(Element1 element) {
		
		Trace nextTrace = null;
		
		ArrayList<Element1> list = this.getElementList();

		if(list != null && list.size()>2){
			int index = list.indexOf(element);
			
			if(element.getElementType().equals("SPOT") && list.size() > index+1){
				nextTrace = (Trace) list.get(index+1);
			}else if(element.getElementType().equals("TRACE") && list.size() > index+2){
				nextTrace = (Trace) list.get(index+2);
			}
		}

		return nextTrace;
	}
	
	/**
	 * Adds element directly after index preElementIndex, and -1 puts it first. A trace, or any
	 * element added to an empty list, is simply added. A spot added to a non-empty list also gets
	 * connecting traces, which go in through this same method.
	 */
	public void insertElement( int preElementIndex, Element1 element) {

		int elementID=element.getElementID();
		if(element!=null){
			ArrayList<Element1> list = this.getElementList();
			
			element.setParentPathID(this.pathID);
			
			if(list.size()>0&&element.getElementType().equals("SPOT")){
				Element1 preSpot = null;
				if(preElementIndex >= 0){
					preSpot = (Element1)list.get(preElementIndex);
				}
				if(preSpot != null){
					Element1 nextSpot = returnNextSpot(preSpot);
					// Spot inserted between two spots: the existing trace after preSpot is
					// redirected to end at the new spot, and a new trace runs from the new spot to
					// the old next spot. With [A, t1, B] and index 0, the new trace t2 lands at
					// index 2, giving [A, t1, t2, B], and the spot then goes in at index 2: [A,
					// t1, X, t2, B].
					if(nextSpot != null){
						Trace preTrace = returnNextTrace(preSpot);
						preTrace.setManner("CAR");
						preTrace.setOutSpotID(elementID);
						Trace nextTrace = new Trace();
						nextTrace.setInSpotID(elementID);
						nextTrace.setOutSpotID(nextSpot.getElementID());
						this.insertElement(preElementIndex + 1, nextTrace);
						// Moves the insertion point past preSpot's trace, so the spot lands between it
						// and the trace just added.
						preElementIndex++;
					}else{
						// preSpot is the last spot: a trace from preSpot to the new spot is added
						// at preElementIndex+1 and the spot goes after it, so [A] with index 0
						// becomes [A, t, X].
						Trace trace = new Trace();
						trace.setInSpotID(preSpot.getElementID());
						trace.setOutSpotID(elementID);
						this.insertElement(preElementIndex, trace);
						preElementIndex++;
					}
			     }else{
					 // No previous spot (index -1): the new spot goes in front, followed by a
					 // trace into the old first element, so [A] becomes [X, t, A].
					 Element1 nextSpot = list.get(0);
					 Trace trace = new Trace();
					 trace.setInSpotID(elementID);
					 trace.setOutSpotID(nextSpot.getElementID());
					 this.insertElement( preElementIndex, trace);
				}
			}
			// The element lands one past the insertion index, which the branches above may have
			// moved forward.
			list.add(preElementIndex+1, element);
		}
	}
}
