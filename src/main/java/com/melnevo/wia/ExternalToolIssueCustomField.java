package com.melnevo.wia;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.conqat.lib.commons.collections.CollectionUtils;
import org.jspecify.annotations.Nullable;

/**
 * Bean to model external tool's user defined fields into Melnevo.
 * 
 */
public class ExternalToolIssueCustomField implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty("id")
	private final String id;

	@JsonProperty("name")
	private final String name;

	@JsonProperty("userName")
	private final boolean userName;

	@JsonProperty("type")
	private final @Nullable String type;

	/**
	 * The only mutable field: it is no creator parameter, so Jackson fills it after construction,
	 * and callers set it through setValue.
	 */
	@JsonProperty("value")
	private @Nullable String value;

	@JsonCreator
	public ExternalToolIssueCustomField(@JsonProperty("id") String id, @JsonProperty("name") String name,
			@JsonProperty("userName") boolean userName, @JsonProperty("type") @Nullable String type) {
		super();
		this.id = id;
		this.name = name;
		this.userName = userName;
		this.type = type;
	}

	public ExternalToolIssueCustomField(@JsonProperty("id") String id, @JsonProperty("name") String name,
			@JsonProperty("userName") boolean userName) {
		super();
		this.id = id;
		this.name = name;
		this.userName = userName;
		this.type = null;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the userName
	 */
	public boolean isUserName() {
		return userName;
	}

	/**
	 * @return the type
	 */
	public @Nullable String getType() {
		return type;
	}

	/**
	 * Set the value as "String" representation
	 * 
	 * @param value
	 */
	public void setValue(@Nullable String value) {
		this.value = value;
	}

	/**
	 * @return the value
	 */
	public @Nullable String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ExternalToolIssueCustomField that = (ExternalToolIssueCustomField) obj;
		// Equality and the hash include the mutable value, so changing it while the object sits in
		// a hash-based collection makes it unfindable there.
		return userName == that.userName && Objects.equals(id, that.id) && Objects.equals(name, that.name) && Objects.equals(type, that.type) && Objects.equals(value, that.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, userName, type, value);
	}

	/**
	 * Gets the list of names of the given list of
	 * {@link ExternalToolIssueCustomField}s.
	 */
	public static List<String> getNames(List<ExternalToolIssueCustomField> linkedFields) {
		return CollectionUtils.map(linkedFields, ExternalToolIssueCustomField::getName);
	}

	/**
	 * Gets the list of IDs of the given list of {@link ExternalToolIssueCustomField}s.
	 */
	public static List<String> getIds(List<ExternalToolIssueCustomField> linkedFields) {
		return CollectionUtils.map(linkedFields, ExternalToolIssueCustomField::getId);
	}
}
