/*
 * Carries a LevelListItem list that stays null until setListItems stores it; the getter returns
 * that same list, uncopied.
 */
package com.elnomex.dialoguedoodle.models;

import java.util.ArrayList;

public class LevelList {

	private ArrayList<LevelListItem> listItems;

	public ArrayList<LevelListItem> getListItems() {
		return listItems;
	}

	public void setListItems(ArrayList<LevelListItem> listItems) {
		this.listItems = listItems;
	}
}
