package com.melnevo.wia;

/**
 * A manual test case from a specification-capable tool.
 *
 */
public class ManualTestCase extends SpecItem {

	private static final long serialVersionUID = 1L;

	public ManualTestCase(MelnevoIssueId id, long created, String assignee, String subject) {
		super(id, created, assignee, subject);
	}

	@Override
	public EWorkItemType getWorkItemType() {
		return EWorkItemType.TEST_ITEM;
	}
}
