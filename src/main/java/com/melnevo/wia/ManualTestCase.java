/*
 * Defines a spec item variant whose only change is that it reports itself as a test item. Both
 * constructors hand every argument straight to the superclass, which holds all values.
 * SerializationTest reads a serialized instance back through SpecItem.class and expects a
 * ManualTestCase, so the subtype has to survive the JSON round trip. The human-readable name comes
 * from the inherited getHumanReadableType.
 */
package com.melnevo.wia;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A manual test case from a specification-capable tool.
 *
 */
public class ManualTestCase extends SpecItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes assignee before subject, the reverse of MelnevoIssue's short constructor. Both are
	 * strings, so swapped arguments still compile.
	 */
	public ManualTestCase(MelnevoIssueId id, long created, String assignee, String subject) {
		super(id, created, assignee, subject);
	}

	/**
	 * Jackson builds instances through this constructor, matching each parameter to the JSON
	 * property of the same name. The parameter order must stay aligned with the superclass
	 * constructor it calls.
	 */
	@JsonCreator
	public ManualTestCase(
			@JsonProperty("id") MelnevoIssueId id,
			@JsonProperty("subject") String subject,
			@JsonProperty("assignee") String assignee,
			@JsonProperty("author") String author,
			@JsonProperty("description") String description,
			@JsonProperty("created") long created,
			@JsonProperty("updated") long updated,
			@JsonProperty("status") String status,
			@JsonProperty("closed") boolean closed,
			@JsonProperty("url") String url,
			@JsonProperty("additionalFieldNames") List<String> additionalFieldNames,
			@JsonProperty("additionalFieldValues") List<String> additionalFieldValues,
			@JsonProperty("parentId") MelnevoIssueId parentId,
			@JsonProperty("additionalAssignees") List<String> additionalAssignees,
			@JsonProperty("additionalFieldTypes") List<String> additionalFieldTypes,
			@JsonProperty("additionalParents") List<MelnevoIssueId> additionalParents,
			@JsonProperty("linkRoles") List<String> linkRoles,
			@JsonProperty("linkedSpecItems") List<List<MelnevoIssueId>> linkedSpecItems,
			@JsonProperty("type") String type,
			@JsonProperty("typeAbbreviation") String typeAbbreviation) {
		super(id, subject, assignee, author, description, created, updated, status, closed, url, additionalFieldNames, additionalFieldValues, parentId, additionalAssignees,
				additionalFieldTypes, additionalParents, linkRoles, linkedSpecItems, type, typeAbbreviation);
	}

	/**
	 * Overriding this one method is enough to change the work item type and, through it, the
	 * readable name the issue class reports.
	 */
	@Override
	public EWorkItemType getWorkItemType() {
		return EWorkItemType.TEST_ITEM;
	}
}
