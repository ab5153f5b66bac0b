/*
 * Holds a bus's seat layout for a lower and an upper deck, with row and column counts for each,
 * plus the list of pickup points. The decks and the pickup list have no setters, so callers fill
 * them through the live collections the getters return. The counts are plain numbers that nothing
 * here checks against the maps.
 */
package com.jalrono.bus.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BusSeatEntity implements Serializable {

	private int noOfUpperColumns;
	private int noOfUpperRows;
	private int	noOfLowerColumns;
	private int noOfLowerRows;

	
	/**
	 * Each deck keys its seats in two levels of Integer keys. Nothing in this class ties those
	 * keys to the row and column counts, so whoever fills the maps must keep them consistent.
	 */
	private Map<Integer, Map<Integer,BusSeatDetail>> lowerDeck = new HashMap<Integer, Map<Integer,BusSeatDetail>>();
	private Map<Integer, Map<Integer,BusSeatDetail>> upperDeck  = new HashMap<Integer, Map<Integer,BusSeatDetail>>();
	
	
	private ArrayList<PickupPoint> pickUpPoints = new ArrayList<PickupPoint>();
	
	public BusSeatEntity() {
	}
	
	/**
	 * Returns the field itself, not a copy, so changes made through the result go straight into
	 * this entity.
	 */
	public Map<Integer, Map<Integer,BusSeatDetail>> getUpperDeck() {
		return upperDeck;
	}

	public Map<Integer, Map<Integer,BusSeatDetail>> getLowerDeck() {
		return lowerDeck;
	}

	public int getNoOfUpperColumns() {
		return noOfUpperColumns;
	}

	public void setNoOfUpperColumns(int noOfUpperColumns) {
		this.noOfUpperColumns = noOfUpperColumns;
	}

	public int getNoOfUpperRows() {
		return noOfUpperRows;
	}

	public void setNoOfUpperRows(int noOfUpperRows) {
		this.noOfUpperRows = noOfUpperRows;
	}

	public int getNoOfLowerColumns() {
		return noOfLowerColumns;
	}

	public void setNoOfLowerColumns(int noOfLowerColumns) {
		this.noOfLowerColumns = noOfLowerColumns;
	}

	public int getNoOfLowerRows() {
		return noOfLowerRows;
	}

	public void setNoOfLowerRows(int noOfLowerRows) {
		this.noOfLowerRows = noOfLowerRows;
	}

	/**
	 * Works like the deck getters: points are added by mutating the returned list.
	 */
	public ArrayList<PickupPoint> getPickUpPoints() {
		return pickUpPoints;
	}

}
