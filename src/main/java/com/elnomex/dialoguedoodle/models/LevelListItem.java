/*
 * Plain holder for one level entry: an id, a level name, a table name and an unlock flag, each
 * read and written through its own getter and setter.
 */
package com.elnomex.dialoguedoodle.models;

public class LevelListItem {

	private int id;
	private String levelName;
	private String tableName;
	/**
	 * Unlock state is an int, not a boolean, and starts at 0; nothing here limits which values it
	 * may take.
	 */
	private int isUnLocked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getIsUnLocked() {
		return isUnLocked;
	}

	public void setIsUnLocked(int isUnLocked) {
		this.isUnLocked = isUnLocked;
	}
}
