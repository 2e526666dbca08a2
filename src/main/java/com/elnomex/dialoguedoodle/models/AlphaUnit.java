package com.elnomex.dialoguedoodle.models;

public class AlphaUnit {

	private Character character;
	private int optionIndex;
	private boolean includeInLayout;
	private boolean isPartOfSolution;
	private boolean visible = true;
	private boolean hasBeenRevealedUsingHelper;

	public Character getCharacter() {
		return character;
	}

	public void setCharacter(Character character) {
		this.character = character;
	}

	public int getOptionIndex() {
		return optionIndex;
	}

	public void setOptionIndex(int optionIndex) {
		this.optionIndex = optionIndex;
	}

	public boolean getIncludeInLayout() {
		return includeInLayout;
	}

	public void setIncludeInLayout(boolean includeInLayout) {
		this.includeInLayout = includeInLayout;
	}

	public boolean isPartOfSolution() {
		return isPartOfSolution;
	}

	public void setIsPartOfSolution(boolean isPartOfSolution) {
		this.isPartOfSolution = isPartOfSolution;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isHasBeenRevealedUsingHelper() {
		return hasBeenRevealedUsingHelper;
	}

	public void setHasBeenRevealedUsingHelper(boolean hasBeenRevealedUsingHelper) {
		this.hasBeenRevealedUsingHelper = hasBeenRevealedUsingHelper;
	}
}
