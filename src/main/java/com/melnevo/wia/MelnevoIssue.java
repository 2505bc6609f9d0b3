/*
 * Holds one issue imported from an external tool: its identity, text fields, timestamps, status,
 * and a pair of parallel lists for tool-specific fields. The ID, creation time, closed flag, URL
 * and parent are fixed, while the other text fields and the update time change through setters.
 * Every constructor funnels into the Jackson creator, which copies both field lists so
 * setCustomField can append to them together. Readers get the fields as read-only views, as a
 * name-to-value map, or as text per property name, optionally transformed by an ETextValueMode.
 */
package com.melnevo.wia;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.UnmodifiableList;
import org.jspecify.annotations.Nullable;

/**
 * Data class for issues imported from external tools.
 *
 */
public class MelnevoIssue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Treated as required: getStringValueByPropertyName calls toString on it for "id", and the
	 * String-parent constructor calls withExternalId on it.
	 */
	@JsonProperty("id")
	private final MelnevoIssueId id;

	@JsonProperty("subject")
	private @Nullable String subject;

	@JsonProperty("assignee")
	private @Nullable String assignee;

	@JsonProperty("author")
	private @Nullable String author;

	@JsonProperty("description")
	private @Nullable String description;

	@JsonProperty("created")
	private final long created;

	/**
	 * Starts at 0 from the short constructor and changes afterwards only through setUpdated.
	 */
	@JsonProperty("updated")
	private long updated;

	@JsonProperty("status")
	private @Nullable String status;

	/**
	 * Final with no setter, so an issue's closed state is decided once, at construction.
	 */
	@JsonProperty("closed")
	private final boolean closed;

	@JsonProperty("url")
	private final @Nullable String url;

	/** Names of the tool's additional fields, each paired with the value at the same index. */
	@JsonProperty("additionalFieldNames")
	private final List<String> additionalFieldNames;

	/**
	 * Entries may be null. The constructors accept lists of any lengths, and setCustomField keeps
	 * the two lists aligned only by appending to both.
	 */
	@JsonProperty("additionalFieldValues")
	private final List<@Nullable String> additionalFieldValues;

	/**
	 * Null means no parent. The String constructor always builds an ID here, even from a null
	 * string, and that ID then has a null external part.
	 */
	@JsonProperty("parentId")
	private final @Nullable MelnevoIssueId parentId;

	/**
	 * Leaves the other text fields and the URL null, updated 0, closed false and both field lists
	 * empty. The cast selects the creator, because a bare null would match both 13-argument
	 * constructors and fail to compile.
	 */
	public MelnevoIssue(MelnevoIssueId id, long created, @Nullable String subject, @Nullable String assignee) {
		this(id, subject, assignee, null, null, created, 0L, null, false, null, List.of(), List.of(), (MelnevoIssueId) null);
	}

	/** The parent ID is the tool's own ID of an issue of the same tool connection. */
	public MelnevoIssue(
			MelnevoIssueId id,
			@Nullable String subject,
			@Nullable String assignee,
			@Nullable String author,
			@Nullable String description,
			long created,
			long updated,
			@Nullable String status,
			boolean closed,
			@Nullable String url,
			List<String> additionalFieldNames,
			List<@Nullable String> additionalFieldValues,
			String parentId) {
		// Resolves the parent within the issue's own connection: with ID c:I-1 and parentId "P",
		// the stored parent is c:P.
		this(id, subject, assignee, author, description, created, updated, status, closed, url, additionalFieldNames, additionalFieldValues, id.withExternalId(parentId));
	}

	@JsonCreator
	public MelnevoIssue(
			@JsonProperty("id") MelnevoIssueId id,
			@JsonProperty("subject") @Nullable String subject,
			@JsonProperty("assignee") @Nullable String assignee,
			@JsonProperty("author") @Nullable String author,
			@JsonProperty("description") @Nullable String description,
			@JsonProperty("created") long created,
			@JsonProperty("updated") long updated,
			@JsonProperty("status") @Nullable String status,
			@JsonProperty("closed") boolean closed,
			@JsonProperty("url") @Nullable String url,
			@JsonProperty("additionalFieldNames") List<String> additionalFieldNames,
			@JsonProperty("additionalFieldValues") List<@Nullable String> additionalFieldValues,
			@JsonProperty("parentId") @Nullable MelnevoIssueId parentId) {
		this.id = id;
		this.subject = subject;
		this.assignee = assignee;
		this.author = author;
		this.description = description;
		this.created = created;
		this.updated = updated;
		this.status = status;
		this.closed = closed;
		this.url = url;
		// Copied, so that setCustomField can append also when the caller passed read-only lists.
		this.additionalFieldNames = new ArrayList<>(additionalFieldNames);
		this.additionalFieldValues = new ArrayList<>(additionalFieldValues);
		this.parentId = parentId;
	}

	/**
	 * Goes through the creator, so the copy gets its own field lists and appending fields to one
	 * issue leaves the other unchanged. The ID objects are shared, and they have only final
	 * fields.
	 */
	public MelnevoIssue(MelnevoIssue issue) {
		this(issue.id, issue.subject, issue.assignee, issue.author, issue.description, issue.created, issue.updated, issue.status, issue.closed, issue.url,
				issue.additionalFieldNames, issue.additionalFieldValues, issue.parentId);
	}

	public MelnevoIssueId getId() {
		return id;
	}

	public @Nullable MelnevoIssueId getParentId() {
		return parentId;
	}

	public void setSubject(@Nullable String subject) {
		this.subject = subject;
	}

	public void setDescription(@Nullable String description) {
		this.description = description;
	}

	public void setAuthor(@Nullable String author) {
		this.author = author;
	}

	public void setAssignee(@Nullable String assignee) {
		this.assignee = assignee;
	}

	public void setStatus(@Nullable String status) {
		this.status = status;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	/** Appends an additional field with its value. */
	public void setCustomField(String name, @Nullable String value) {
		// A repeated name is appended again, not replaced. In the map built later, the last value
		// wins at the position of the first occurrence.
		additionalFieldNames.add(name);
		additionalFieldValues.add(value);
	}

	public UnmodifiableList<String> getAdditionalFieldNames() {
		// The view reads through to the live list, so fields appended later appear in a view
		// obtained earlier.
		return CollectionUtils.asUnmodifiable(additionalFieldNames);
	}

	public UnmodifiableList<@Nullable String> getAdditionalFieldValues() {
		return CollectionUtils.asUnmodifiable(additionalFieldValues);
	}

	/** Returns the additional fields, built by {@link #buildAdditionalFieldsMap()}. */
	@JsonIgnore
	public Map<String, ?> getAdditionalFields() {
		// Rebuilt on every call, giving a fresh map. The annotation keeps it out of JSON, where
		// the two lists it derives from are written instead.
		return buildAdditionalFieldsMap();
	}

	/** Maps each additional field name to its value, in field order. */
	protected Map<String, ?> buildAdditionalFieldsMap() {
		// Pairs names and values by position into an insertion-ordered map, stopping at the
		// shorter list. Example: names [A, B] with values [1, 2] give {A=1, B=2}.
		return CollectionUtils.zipToMap(additionalFieldNames.iterator(), additionalFieldValues.iterator());
	}

	@JsonIgnore
	public EWorkItemType getWorkItemType() {
		return EWorkItemType.ISSUE;
	}

	@JsonIgnore
	public String getHumanReadableType() {
		// Reads getWorkItemType, so a subclass that overrides only the type also changes the name
		// shown.
		return getWorkItemType().getReadableName();
	}

	/** Returns the value of the property with the given name as text, or empty if it has none. */
	public Optional<String> getStringValueByPropertyName(String propertyName) {
		// Names match the JSON property names; any other name gives empty here. Primitive fields
		// always yield text: created 10 gives "10", and closed false gives "false".
		return switch (propertyName) {
			case "id" -> Optional.of(id.toString());
			case "subject" -> Optional.ofNullable(subject);
			case "assignee" -> Optional.ofNullable(assignee);
			case "author" -> Optional.ofNullable(author);
			case "description" -> Optional.ofNullable(description);
			case "created" -> Optional.of(String.valueOf(created));
			case "updated" -> Optional.of(String.valueOf(updated));
			case "status" -> Optional.ofNullable(status);
			case "closed" -> Optional.of(String.valueOf(closed));
			case "url" -> Optional.ofNullable(url);
			case "additionalFieldNames" -> Optional.of(String.join(", ", additionalFieldNames));
			// String.join renders a null value as the text "null". An empty list gives an empty
			// string, not an empty Optional.
			case "additionalFieldValues" -> Optional.of(String.join(", ", additionalFieldValues));
			// Mapping inside the Optional makes a missing parent give empty rather than the text
			// "null".
			case "parentId" -> Optional.ofNullable(parentId).map(MelnevoIssueId::toString);
			default -> Optional.empty();
		};
	}

	/** Like {@link #getStringValueByPropertyName(String)}, with the text transformed by the mode. */
	public Optional<String> getStringValueByPropertyName(String propertyName, ETextValueMode mode) {
		// The mode runs only on a present value. SpecItemTest expects WITH_HTML_TAGS_REMOVED to
		// turn "<p>Users <b>log</b> in</p>" into "Users log in".
		return getStringValueByPropertyName(propertyName).map(mode::transformText);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing exact classes means a plain issue never equals a subclass instance built from
		// the same values.
		if (o == null || getClass() != o.getClass()) return false;
		MelnevoIssue that = (MelnevoIssue) o;
		// Every field takes part, including updated and the setter-backed text fields. Changing
		// any of them changes equality and the hash, which matters for issues stored in hash-based
		// collections.
		return created == that.created && updated == that.updated && closed == that.closed && Objects.equals(id, that.id) && Objects.equals(subject, that.subject)
				&& Objects.equals(assignee, that.assignee) && Objects.equals(author, that.author) && Objects.equals(description, that.description)
				&& Objects.equals(status, that.status) && Objects.equals(url, that.url) && Objects.equals(additionalFieldNames, that.additionalFieldNames)
				&& Objects.equals(additionalFieldValues, that.additionalFieldValues) && Objects.equals(parentId, that.parentId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, subject, assignee, author, description, created, updated, status, closed, url, additionalFieldNames, additionalFieldValues, parentId);
	}
}
