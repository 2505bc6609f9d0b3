package com.melnevo.wia;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * The ID of an issue: the ID of the tool connection it was imported from and the tool's own ID.
 */
public class MelnevoIssueId implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty("connectionId")
	private final String connectionId;

	@JsonProperty("externalId")
	private final String externalId;

	@JsonCreator
	public MelnevoIssueId(@JsonProperty("connectionId") String connectionId, @JsonProperty("externalId") String externalId) {
		this.connectionId = connectionId;
		this.externalId = externalId;
	}

	/** Returns the ID of another issue of the same tool connection. */
	public MelnevoIssueId withExternalId(String externalId) {
		return new MelnevoIssueId(connectionId, externalId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		MelnevoIssueId that = (MelnevoIssueId) obj;
		return Objects.equals(connectionId, that.connectionId) && Objects.equals(externalId, that.externalId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(connectionId, externalId);
	}

	@Override
	public String toString() {
		return connectionId + ":" + externalId;
	}
}
