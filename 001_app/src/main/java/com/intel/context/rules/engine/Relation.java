/*
 * Carries a rule name, a related table name and numeric id, and an integer action type, all
 * mutable through plain getters and setters. The no-argument constructor leaves the strings null
 * and both ints zero.
 */
package com.intel.context.rules.engine;

public class Relation {
	private String mRuleName;
	private String mRelatedTable;
	private int mRelatedId;
	private int mActionType;
	
	
	/* CONSTRUCTORS */
	
	public Relation() {
		
	}
	
	
	/**
	 * Stores the arguments exactly as given, with no null or range check.
	 */
	public Relation(String ruleName, String relatedTable, int relatedId, int actionType) {
		mRuleName = ruleName;
		mRelatedTable = relatedTable;
		mRelatedId = relatedId;
		mActionType = actionType;
	}
	
	/* GETTER & SETTER */
	
	public String getRuleName() {
		return mRuleName;
	}
	
	public void setRuleName(String ruleName) {
		mRuleName = ruleName;
	}
	
	public String getRelatedTable() {
		return mRelatedTable;
	}
	
	public void setRelatedTable(String relatedTable) {
		mRelatedTable = relatedTable;
	}
	
	public int getRelatedId() {
		return mRelatedId;
	}
	
	public void setRelatedId(int relatedId) {
		mRelatedId = relatedId;
	}
	
	public int getActionType() {
		return mActionType;
	}
	
	public void setActionType(int actionType) {
		mActionType = actionType;
	}
	
	
	
	
	
}
