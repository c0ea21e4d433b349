/*
 * Wraps a list of article objects, and the list stays null until setArticleList is called.
 */
package com.braravik.entity;

import java.util.ArrayList;

public class ExtendInfo {

	
	private ArrayList<article> articleList;

	public ArrayList<article> getArticleList() {
		return articleList;
	}

	public void setArticleList(ArrayList<article> articleList) {
		this.articleList = articleList;
	}
	
}
