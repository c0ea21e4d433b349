/*
 * Serializable packing list made of eight string lists, one per category. Each list starts empty
 * rather than null, so a fresh instance can be appended to at once. Getters return the live list,
 * so callers edit it in place. Setters replace a list outright, and the new list may be null.
 */
package com.braravik.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Equiptments implements Serializable {
	/**
	 * Starts empty so items can be added without a null check; a setter can still replace it.
	 */
	private ArrayList<String> cards = new ArrayList<String>();
	private ArrayList<String> foods = new ArrayList<String>();
	private ArrayList<String> eletrics = new ArrayList<String>();
	private ArrayList<String> lives = new ArrayList<String>();
	private ArrayList<String> outdoors = new ArrayList<String>();
	private ArrayList<String> drugs = new ArrayList<String>();
	private ArrayList<String> cars = new ArrayList<String>();
	private ArrayList<String> bicycles = new ArrayList<String>();

	/**
	 * Returns the list itself, not a copy, so edits through it change this object.
	 */
	public ArrayList<String> getCards() {
		return cards;
	}

	public void setCards(ArrayList<String> cards) {
		this.cards = cards;
	}

	public ArrayList<String> getFoods() {
		return foods;
	}

	public void setFoods(ArrayList<String> foods) {
		this.foods = foods;
	}

	public ArrayList<String> getEletrics() {
		return eletrics;
	}

	public void setEletrics(ArrayList<String> eletrics) {
		this.eletrics = eletrics;
	}

	public ArrayList<String> getLives() {
		return lives;
	}

	public void setLives(ArrayList<String> lives) {
		this.lives = lives;
	}

	public ArrayList<String> getOutdoors() {
		return outdoors;
	}

	public void setOutdoors(ArrayList<String> outdoors) {
		this.outdoors = outdoors;
	}

	public ArrayList<String> getDrugs() {
		return drugs;
	}

	public void setDrugs(ArrayList<String> drugs) {
		this.drugs = drugs;
	}

	public ArrayList<String> getCars() {
		return cars;
	}

	public void setCars(ArrayList<String> cars) {
		this.cars = cars;
	}

	public ArrayList<String> getBicycles() {
		return bicycles;
	}

	public void setBicycles(ArrayList<String> bicycles) {
		this.bicycles = bicycles;
	}
}
