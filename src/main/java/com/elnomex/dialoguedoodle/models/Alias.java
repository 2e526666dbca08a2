package com.elnomex.dialoguedoodle.models;

public class Alias {

	private int id;
	private String name;
	private int score;
	private int totalAnswered;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getTotalAnswered() {
		return totalAnswered;
	}

	public void setTotalAnswered(int totalAnswered) {
		this.totalAnswered = totalAnswered;
	}
}
