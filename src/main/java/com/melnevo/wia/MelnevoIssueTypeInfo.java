/*
 * Pairs an issue type name with its abbreviation as a serializable value with final fields,
 * written and read by Jackson under the keys type and abbreviation. Either part may be null, and
 * equality and hash use both.
 */
package com.melnevo.wia;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * The type of an issue within its tool project, with its abbreviation.
 */
public class MelnevoIssueTypeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty("type")
	private final @Nullable String type;

	@JsonProperty("abbreviation")
	private final @Nullable String abbreviation;

	@JsonCreator
	public MelnevoIssueTypeInfo(@JsonProperty("type") @Nullable String type, @JsonProperty("abbreviation") @Nullable String abbreviation) {
		this.type = type;
		this.abbreviation = abbreviation;
	}

	/**
	 * @return the type
	 */
	public @Nullable String getType() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		MelnevoIssueTypeInfo that = (MelnevoIssueTypeInfo) obj;
		return Objects.equals(type, that.type) && Objects.equals(abbreviation, that.abbreviation);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, abbreviation);
	}

	@Override
	public String toString() {
		// Prints the name followed by the abbreviation in parentheses: "Requirement" and "REQ"
		// give "Requirement (REQ)", which SpecItemTest expects as the typeInfo text property. A
		// null part prints as null.
		return type + " (" + abbreviation + ")";
	}
}
