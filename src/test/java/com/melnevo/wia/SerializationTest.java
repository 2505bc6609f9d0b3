/*
 * Checks that spec items, manual test cases and plain issues survive both Jackson JSON and Java
 * serialization unchanged. It also checks that reading JSON refuses mismatched link lists and a
 * missing ID. Reading through SpecItem.class has to yield the concrete class, so a test case comes
 * back as a ManualTestCase.
 */
package com.melnevo.wia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class SerializationTest {

	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Adds a custom field after construction, so the round trips also cover values appended
	 * through setCustomField.
	 */
	private static ManualTestCase testCase() {
		ManualTestCase testCase = new ManualTestCase(new MelnevoIssueId("jira", "TC-1"), 3L, "ann", "Check login");
		testCase.setStatus("ready");
		testCase.setCustomField("Steps", "3");
		return testCase;
	}

	@Test
	void jsonRoundTrip() throws Exception {
		SpecItem item = SpecItemTest.builder().build();
		String json = mapper.writeValueAsString(item);
		// The JSON names the work item kind, which lets reading through the base class choose the
		// subclass.
		assertTrue(json.contains("\"workItemType\":\"SPEC_ITEM\""), json);
		SpecItem read = mapper.readValue(json, SpecItem.class);
		assertEquals(SpecItem.class, read.getClass());
		assertEquals(item, read);
		// Checked separately because the map is ignored in JSON and is rebuilt from the lists on
		// each side.
		assertEquals(item.getAdditionalFields(), read.getAdditionalFields());

		ManualTestCase testCase = testCase();
		SpecItem readTestCase = mapper.readValue(mapper.writeValueAsString(testCase), SpecItem.class);
		assertInstanceOf(ManualTestCase.class, readTestCase);
		assertEquals(testCase, readTestCase);

		// The parent is passed as a string, so it is stored as an ID in the same connection.
		MelnevoIssue issue = new MelnevoIssue(new MelnevoIssueId("jira", "I-1"), "s", "a", "b", "d", 1L, 2L, "open", true, "u", List.of("A"), List.of("1"), "P");
		assertEquals(issue, mapper.readValue(mapper.writeValueAsString(issue), MelnevoIssue.class));
	}

	@Test
	void jsonCreatorRefusesRolesAndGroupsOfDifferentLengthsAndAMissingId() {
		// One link role against zero groups of linked items, so the two lists differ in length.
		String json = "{\"workItemType\":\"SPEC_ITEM\",\"id\":{\"connectionId\":\"c\",\"externalId\":\"1\"},\"additionalFieldNames\":[],\"additionalFieldValues\":[],"
				+ "\"additionalAssignees\":[],\"additionalFieldTypes\":[],\"additionalParents\":[],\"linkRoles\":[\"tests\"],\"linkedSpecItems\":[]}";
		// Any Throwable is accepted; only its message text is checked.
		Throwable error = assertThrows(Throwable.class, () -> mapper.readValue(json, SpecItem.class));
		assertTrue(String.valueOf(error.getMessage()).contains("Lists for link roles and linked requirements must have same length"), error.toString());

		// Removes the ID and empties the roles, so both link lists are empty and only the missing
		// ID can cause the failure.
		String noId = json.replace("\"id\":{\"connectionId\":\"c\",\"externalId\":\"1\"},", "").replace("[\"tests\"]", "[]");
		error = assertThrows(Throwable.class, () -> mapper.readValue(noId, SpecItem.class));
		assertTrue(String.valueOf(error.getMessage()).contains("A requirement must have a non-empty ID."), error.toString());
	}

	@Test
	void javaSerializationRoundTrip() throws Exception {
		// Sends the base class and the subclass through the same write-then-read loop.
		for (SpecItem item : List.of(SpecItemTest.builder().build(), testCase())) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(item);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				assertEquals(item, in.readObject());
			}
		}
	}
}
