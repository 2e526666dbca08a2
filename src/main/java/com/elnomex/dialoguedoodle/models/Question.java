/*
 * Mutable record of one question. It holds the question's content: dialogue, answer, audio, two
 * hints, alternates and information. It also holds the player's progress: whether it was answered,
 * which hints or aids were taken, a usage count and several string-encoded index fields. Every
 * field starts at Java's default (null, false or 0) until a setter stores a value. No code here
 * checks or links one field to another, so callers must keep them consistent.
 */
package com.elnomex.dialoguedoodle.models;

public class Question {

	private int id;
	private String dialogue;
	private String answer;
	private String audio;
	private String hint1;
	private String hint2;
	private String alternates;
	private String information;
	/**
	 * Progress flags start false on a new object, and only their setters change them.
	 */
	private boolean answered;
	private boolean hasTakenHint1;
	private boolean hasTakenHint2;
	private boolean hasTakenRemoveUnusedLetters;
	private boolean hasTakenRevealAnswer;
	/**
	 * Starts at 0; no method here increments or bounds it, so callers store the full count.
	 */
	private int numOfTimeUsed;
	/**
	 * Index data is kept as a String; no code here parses it, so its format is whatever the writer
	 * stores.
	 */
	private String revealedLetterIndices;
	private String optionString;
	/**
	 * Null until set, like playedInputIndices below, so any reader must handle null.
	 */
	private String playedOptionIndices;
	private String playedInputIndices;

	public void setId(int id) {
		this.id = id;
	}

	public String getDialogue() {
		return dialogue;
	}

	public void setDialogue(String dialogue) {
		this.dialogue = dialogue;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getHint1() {
		return hint1;
	}

	public void setHint1(String hint1) {
		this.hint1 = hint1;
	}

	public String getHint2() {
		return hint2;
	}

	public void setHint2(String hint2) {
		this.hint2 = hint2;
	}

	public String getAlternates() {
		return alternates;
	}

	public void setAlternates(String alternates) {
		this.alternates = alternates;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	public boolean isHasTakenHint1() {
		return hasTakenHint1;
	}

	public void setHasTakenHint1(boolean hasTakenHint1) {
		this.hasTakenHint1 = hasTakenHint1;
	}

	public boolean isHasTakenHint2() {
		return hasTakenHint2;
	}

	public void setHasTakenHint2(boolean hasTakenHint2) {
		this.hasTakenHint2 = hasTakenHint2;
	}

	public boolean isHasTakenRemoveUnusedLetters() {
		return hasTakenRemoveUnusedLetters;
	}

	public void setHasTakenRemoveUnusedLetters(boolean hasTakenRemoveUnusedLetters) {
		this.hasTakenRemoveUnusedLetters = hasTakenRemoveUnusedLetters;
	}

	public void setHasTakenRevealAnswer(boolean hasTakenRevealAnswer) {
		this.hasTakenRevealAnswer = hasTakenRevealAnswer;
	}

	public int getNumOfTimeUsed() {
		return numOfTimeUsed;
	}

	/**
	 * Stores the value as given; a negative count is not rejected.
	 */
	public void setNumOfTimeUsed(int numOfTimeUsed) {
		this.numOfTimeUsed = numOfTimeUsed;
	}

	public String getRevealedLetterIndices() {
		return revealedLetterIndices;
	}

	public void setRevealedLetterIndices(String revealedLetterIndices) {
		this.revealedLetterIndices = revealedLetterIndices;
	}

	public String getOptionString() {
		return optionString;
	}

	public void setOptionString(String optionString) {
		this.optionString = optionString;
	}

	public String getPlayedOptionIndices() {
		return playedOptionIndices;
	}

	public void setPlayedOptionIndices(String playedOptionIndices) {
		this.playedOptionIndices = playedOptionIndices;
	}

	public String getPlayedInputIndices() {
		return playedInputIndices;
	}

	public void setPlayedInputIndices(String playedInputIndices) {
		this.playedInputIndices = playedInputIndices;
	}
}
