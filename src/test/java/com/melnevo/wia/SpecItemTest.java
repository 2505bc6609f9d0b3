/*
 * Exercises SpecItem through its builder and through its constructors from an issue. It checks
 * which values land where, how parent and linked IDs are resolved, how roles are normalised, and
 * how the field map pairs values with types. It also checks that copies and returned lists stay
 * independent of later builder changes. The shared builder() fixture is used by SerializationTest
 * too, so changing its values changes both suites' expectations.
 */
package com.melnevo.wia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class SpecItemTest {

	private static final MelnevoIssueId ID = new MelnevoIssueId("jira", "REQ-1");

	/**
	 * The field's ID is the name plus "-id", its value is set afterwards, and its type may be
	 * null.
	 */
	private static ExternalToolIssueCustomField field(String name, String value, String type) {
		ExternalToolIssueCustomField field = new ExternalToolIssueCustomField(name + "-id", name, false, type);
		field.setValue(value);
		return field;
	}

	/**
	 * The parent list holds " Q " with surrounding spaces, and the roles mix case, so items from
	 * this fixture exercise trimming and lower-casing.
	 */
	static SpecItem.SpecItemBuilder builder() {
		return new SpecItem.SpecItemBuilder(ID, 10L, List.of("Risk"), List.of("high"), List.of("text"), "http://tool/REQ-1", List.of("P", " Q ", "R"))
				.subject("Login").description("<p>Users <b>log</b> in</p>").author("ann").assignee("bob").additionalAssignees(List.of("cid", "dan"))
				.status("open").typeInfo(new MelnevoIssueTypeInfo("Requirement", "REQ")).updated(20L)
				.customFields(List.of(field("Priority", "1", "number")))
				.linkedSpecItems(List.of("Verifies", "refines"), List.of(List.of("T-1", "T-2"), List.of("R-9")));
	}

	@Test
	void builderSetsEveryValue() {
		SpecItem item = builder().build();
		assertEquals(Optional.of("Login"), item.getStringValueByPropertyName("subject"));
		assertEquals(Optional.of("ann"), item.getStringValueByPropertyName("author"));
		assertEquals(Optional.of("bob"), item.getStringValueByPropertyName("assignee"));
		assertEquals(Optional.of("open"), item.getStringValueByPropertyName("status"));
		assertEquals(Optional.of("10"), item.getStringValueByPropertyName("created"));
		assertEquals(Optional.of("20"), item.getStringValueByPropertyName("updated"));
		assertEquals(Optional.of("http://tool/REQ-1"), item.getStringValueByPropertyName("url"));
		assertEquals(List.of("cid", "dan"), item.getAdditionalAssignees());
		assertEquals(new MelnevoIssueTypeInfo("Requirement", "REQ"), item.getTypeInfo());
		// The first parent string becomes the main parent, resolved in the item's connection.
		assertEquals(ID.withExternalId("P"), item.getParentId());
		// The remaining parents become additional parents, trimmed: " Q " turns into Q.
		assertEquals(List.of(ID.withExternalId("Q"), ID.withExternalId("R")), item.getAdditionalParents());
		// Builder field lists come first, and custom fields are appended after them in order.
		assertEquals(List.of("Risk", "Priority"), item.getAdditionalFieldNames());
		assertEquals(List.of("high", "1"), item.getAdditionalFieldValues());
		assertEquals(List.of("text", "number"), item.getAdditionalFieldTypes());
		// Roles are stored lower-cased: "Verifies" becomes "verifies".
		assertEquals(List.of("verifies", "refines"), item.getLinkRoles());
	}

	@Test
	void builderCopiesTheCallersListsAndRefusesAMissingId() {
		// A mutable list, so the check below would notice if the builder appended the custom
		// field's type to the caller's list instead of its own copy.
		List<String> types = new ArrayList<>(List.of("text"));
		new SpecItem.SpecItemBuilder(ID, 1L, List.of("Risk"), List.of("high"), types, "", List.of()).customFields(List.of(field("Priority", "1", "number")));
		assertEquals(List.of("text"), types);

		// The one-argument builder starts with empty field lists, so the custom field is the only
		// entry.
		SpecItem item = new SpecItem.SpecItemBuilder(ID).customFields(List.of(field("Priority", "1", "number"))).build();
		// For spec items each map value is an entry of value and type, not the bare value an issue
		// maps to.
		assertEquals(Map.of("Priority", new SimpleImmutableEntry<>("1", "number")), item.getAdditionalFields());

		// Both builder constructors reject a null ID with an AssertionError.
		assertThrows(AssertionError.class, () -> new SpecItem.SpecItemBuilder(null));
		assertThrows(AssertionError.class, () -> new SpecItem.SpecItemBuilder(null, 1L, List.of(), List.of(), List.of(), "", List.of()));
	}

	@Test
	void issueBecomesSpecItem() {
		MelnevoIssueId issueId = new MelnevoIssueId("polarion", "I-1");
		MelnevoIssue issue = new MelnevoIssue(issueId, 5L, "Export", "eve");
		// Parents and linked IDs given as strings are resolved in the issue's connection, and "
		// I-0 " is trimmed.
		SpecItem item = new SpecItem(issue, List.of("fay"), List.of(" I-0 "), List.of("Tests"), List.of(List.of("I-7")), "Feature", "F");
		assertEquals(Optional.of("Export"), item.getStringValueByPropertyName("subject"));
		assertEquals(Optional.of("eve"), item.getStringValueByPropertyName("assignee"));
		assertEquals(issueId, item.getId());
		assertEquals(List.of("fay"), item.getAdditionalAssignees());
		assertEquals(List.of(issueId.withExternalId("I-0")), item.getAdditionalParents());
		// Looked up as "tests" although the role was given as "Tests".
		assertEquals(List.of(issueId.withExternalId("I-7")), item.getLinkedSpecItems("tests"));
		// With a type name given, the readable type is that name rather than the enum's name.
		assertEquals("Feature", item.getHumanReadableType());

		// The constructor taking a type info keeps the issue's values and takes the readable type
		// from the info's name.
		SpecItem typed = new SpecItem(issue, new MelnevoIssueTypeInfo("Epic", "E"));
		assertEquals(Optional.of("Export"), typed.getStringValueByPropertyName("subject"));
		assertEquals("Epic", typed.getHumanReadableType());
	}

	@Test
	void copyIsEqualWithItsOwnLists() {
		SpecItem.SpecItemBuilder builder = builder();
		SpecItem item = builder.build();
		SpecItem copy = item.copy();
		assertEquals(item, copy);
		// Reusing the builder after build must not reach into the lists of the built item's copy.
		builder.additionalAssignees(List.of("gus")).linkedSpecItems(List.of("blocks"), List.of(List.of("B-1")));
		assertEquals(List.of("cid", "dan"), copy.getAdditionalAssignees());
		assertEquals(List.of("verifies", "refines"), copy.getLinkRoles());
		// The copy still holds its two groups although the builder now has one.
		assertEquals(2, copy.getLinkedSpecItems().size());
	}

	@Test
	void linkedItemsByRole() {
		SpecItem item = builder().build();
		// Role lookup ignores case and returns the group at the role's index, resolved in the
		// item's connection.
		assertEquals(List.of(ID.withExternalId("T-1"), ID.withExternalId("T-2")), item.getLinkedSpecItems("VERIFIES"));
		assertEquals(List.of(ID.withExternalId("R-9")), item.getLinkedSpecItems("Refines"));
		// An unknown role gives an empty list rather than empty Optional or null.
		assertEquals(List.of(), item.getLinkedSpecItems("unknown"));
		List<List<MelnevoIssueId>> groups = item.getLinkedSpecItems();
		assertEquals(2, groups.size());
		// Both the outer list and each inner group are read-only.
		assertThrows(UnsupportedOperationException.class, () -> groups.add(List.of()));
		assertThrows(UnsupportedOperationException.class, () -> groups.getFirst().clear());
	}

	@Test
	void additionalFieldsMap() {
		MelnevoIssue issue = new MelnevoIssue(ID, "s", null, null, null, 1L, 1L, null, false, null, List.of("A", "B"), List.of("1", "2"), "P");
		// A plain issue maps names to bare values, in insertion order.
		assertEquals(List.of(Map.entry("A", "1"), Map.entry("B", "2")), new ArrayList<>(issue.getAdditionalFields().entrySet()));

		Map<String, ?> fields = builder().build().getAdditionalFields();
		// Key order follows the field lists, builder fields before custom fields.
		assertEquals(List.of("Risk", "Priority"), new ArrayList<>(fields.keySet()));
		assertEquals(new SimpleImmutableEntry<>("high", "text"), fields.get("Risk"));
		assertEquals(new SimpleImmutableEntry<>("1", "number"), fields.get("Priority"));
	}

	@Test
	void propertiesAsText() {
		SpecItem item = builder().build();
		assertEquals(Optional.of("jira:REQ-1"), item.getStringValueByPropertyName("id"));
		assertEquals(Optional.of("cid, dan"), item.getStringValueByPropertyName("additionalAssignees"));
		assertEquals(Optional.of("verifies, refines"), item.getStringValueByPropertyName("linkRoles"));
		assertEquals(Optional.of("jira:Q, jira:R"), item.getStringValueByPropertyName("additionalParents"));
		// All groups are flattened in role order and joined with commas.
		assertEquals(Optional.of("jira:T-1, jira:T-2, jira:R-9"), item.getStringValueByPropertyName("linkedSpecItems"));
		// The type info is rendered through its toString.
		assertEquals(Optional.of("Requirement (REQ)"), item.getStringValueByPropertyName("typeInfo"));
		assertEquals(Optional.empty(), item.getStringValueByPropertyName("unknown"));
		assertEquals(Optional.of("<p>Users <b>log</b> in</p>"), item.getStringValueByPropertyName("description", ETextValueMode.RAW));
		assertEquals(Optional.of("Users log in"), item.getStringValueByPropertyName("description", ETextValueMode.WITH_HTML_TAGS_REMOVED));
	}

	@Test
	void workItemTypes() {
		MelnevoIssue issue = new MelnevoIssue(ID, 1L, "s", "a");
		assertEquals(EWorkItemType.ISSUE, issue.getWorkItemType());
		assertEquals(EWorkItemType.ISSUE.getReadableName(), issue.getHumanReadableType());
		// Without type info, the readable name falls back to the enum's.
		SpecItem item = new SpecItem.SpecItemBuilder(ID).build();
		assertEquals(EWorkItemType.SPEC_ITEM, item.getWorkItemType());
		assertEquals(EWorkItemType.SPEC_ITEM.getReadableName(), item.getHumanReadableType());
		assertEquals("Requirement", builder().build().getHumanReadableType());

		ManualTestCase testCase = new ManualTestCase(ID, 1L, "a", "Check login");
		assertEquals(EWorkItemType.TEST_ITEM, testCase.getWorkItemType());
		assertEquals(EWorkItemType.TEST_ITEM.getReadableName(), testCase.getHumanReadableType());
	}

	@Test
	void valueSemantics() {
		SpecItem item = builder().build();
		SpecItem same = builder().build();
		assertEquals(item, same);
		assertEquals(item.hashCode(), same.hashCode());
		assertNotEquals(item, builder().status("closed").build());

		// The field type takes no part in equals or hashCode: fields differing only in type give
		// equal items with equal hashes.
		SpecItem untyped = new SpecItem.SpecItemBuilder(ID).customFields(List.of(field("A", "1", null))).build();
		SpecItem typed = new SpecItem.SpecItemBuilder(ID).customFields(List.of(field("A", "1", "text"))).build();
		assertEquals(untyped, typed);
		assertEquals(untyped.hashCode(), typed.hashCode());

		// toString lists fields as name=value pairs, including those the superclass declares, e.g.
		// subject=Login.
		String text = item.toString();
		assertTrue(text.contains("SpecItem"), text);
		assertTrue(text.contains("subject=Login") && text.contains("linkRoles=[verifies, refines]"), text);
	}
}
