package com.melnevo.wia;

/**
 * The kinds of work items imported from external tools.
 */
public enum EWorkItemType {

	/** A plain issue. */
	ISSUE("Issue"),

	/** A specification item. */
	SPEC_ITEM("Specification Item"),

	/** A manual test case. */
	TEST_ITEM("Test Case");

	private final String readableName;

	EWorkItemType(String readableName) {
		this.readableName = readableName;
	}

	/** Returns the name shown to users. */
	public String getReadableName() {
		return readableName;
	}
}
