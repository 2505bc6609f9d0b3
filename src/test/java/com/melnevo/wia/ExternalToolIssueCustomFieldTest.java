/*
 * Tests that the static helpers extract names and IDs from a field list in list order, and that a
 * field with a value survives a Jackson round trip equal to the original.
 */
package com.melnevo.wia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class ExternalToolIssueCustomFieldTest {

	@Test
	void namesAndIds() {
		List<ExternalToolIssueCustomField> fields = List.of(new ExternalToolIssueCustomField("f1", "Risk", false), new ExternalToolIssueCustomField("f2", "Owner", true, "user"));
		assertEquals(List.of("Risk", "Owner"), ExternalToolIssueCustomField.getNames(fields));
		assertEquals(List.of("f1", "f2"), ExternalToolIssueCustomField.getIds(fields));
	}

	@Test
	void jsonRoundTripKeepsTheValue() throws Exception {
		// The value is set after construction, so equality after reading back shows that the value
		// is serialized too.
		ExternalToolIssueCustomField field = new ExternalToolIssueCustomField("f1", "Risk", false, "text");
		field.setValue("high");
		ObjectMapper mapper = new ObjectMapper();
		assertEquals(field, mapper.readValue(mapper.writeValueAsString(field), ExternalToolIssueCustomField.class));
	}
}
