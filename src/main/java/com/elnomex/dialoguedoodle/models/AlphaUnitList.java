/*
 * Holds one AlphaUnit list, created empty and never replaced.
 */
package com.elnomex.dialoguedoodle.models;

import java.util.ArrayList;

public class AlphaUnitList {

	private final ArrayList<AlphaUnit> alphaUnitList = new ArrayList<AlphaUnit>();

	/**
	 * Returns the field itself, so callers add to and read the list in place.
	 */
	public ArrayList<AlphaUnit> getAlphaUnitList() {
		return alphaUnitList;
	}
}
