/*
 * Models a requirement item: it extends MelnevoIssue with additional assignees, per-field types,
 * extra parents, link roles with matching lists of linked item IDs, and optional type info.
 * Instances come from the Jackson creator, from constructors that wrap an existing MelnevoIssue,
 * or from the nested SpecItemBuilder. The builder creates an item through the private constructor
 * and then fills it in through the private adders. Link roles are stored lowercase, and role
 * lookup lowercases the query. Property lookup by name asks the superclass first, then this
 * class's own properties.
 */
package com.melnevo.wia;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.melnevo.commons.lang.ToStringHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.conqat.lib.commons.assertion.CCSMAssert;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.UnmodifiableIterator;
import org.conqat.lib.commons.collections.UnmodifiableList;
import org.conqat.lib.commons.test.IndexValueClass;
import org.jetbrains.annotations.VisibleForTesting;
import org.jspecify.annotations.Nullable;

/**
 * Data class for requirements from specification-capable tools.
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "workItemType", visible = true)
@JsonSubTypes({ @JsonSubTypes.Type(value = SpecItem.class, name = "SPEC_ITEM"), @JsonSubTypes.Type(value = ManualTestCase.class, name = "TEST_ITEM") })
@IndexValueClass(containedInBackup = true)
public class SpecItem extends MelnevoIssue {

	private static final long serialVersionUID = 1L;

	// These constants name the JSON properties and are also the keys that
	// getStringValueByPropertyName accepts, so renaming one changes both the serialized format and
	// the lookup key.
	private static final String ADDITIONAL_ASSIGNEE_PROPERTY_NAME = "additionalAssignees";
	private static final String ADDITIONAL_FIELD_TYPES_PROPERTY_NAME = "additionalFieldTypes";
	private static final String ADDITIONAL_PARENTS_PROPERTY_NAME = "additionalParents";
	private static final String LINK_ROLES_PROPERTY_NAME = "linkRoles";
	private static final String LINKED_SPEC_ITEMS_PROPERTY_NAME = "linkedSpecItems";
	private static final String TYPE_INFO_PROPERTY_NAME = "typeInfo";

	/**
	 * Assignees besides the one defined in the superclass.
	 */
	@JsonProperty(ADDITIONAL_ASSIGNEE_PROPERTY_NAME)
	private final List<String> additionalAssignees;

	/**
	 * Types for each related custom field.
	 */
	@JsonProperty(ADDITIONAL_FIELD_TYPES_PROPERTY_NAME)
	private final List<String> additionalFieldTypes;

	/**
	 * Parent item IDs besides the first one (which is specified by getParentId()).
	 */
	@JsonProperty(ADDITIONAL_PARENTS_PROPERTY_NAME)
	private final List<MelnevoIssueId> additionalParents;

	/** List of roles describing the relation to the primary item. */
	@JsonProperty(LINK_ROLES_PROPERTY_NAME)
	private final List<String> linkRoles;

	/**
	 * List of lists of IDs of other spec items, one list for each role at the same
	 * index in {@link #linkRoles}.
	 */
	@JsonProperty(LINKED_SPEC_ITEMS_PROPERTY_NAME)
	private final List<List<MelnevoIssueId>> linkedSpecItems;

	/**
	 * Optional information about the type of the spec item compared to other spec
	 * items of the same tool project.
	 */
	@JsonProperty(TYPE_INFO_PROPERTY_NAME)
	private @Nullable MelnevoIssueTypeInfo typeInfo;

	// All five lists start as empty mutable ArrayLists and typeInfo stays null, so subclasses can
	// add to them afterwards.
	protected SpecItem(MelnevoIssueId id, long created, String assignee, String subject) {
		super(id, created, subject, assignee);
		this.additionalAssignees = new ArrayList<>();
		this.additionalFieldTypes = new ArrayList<>();
		this.linkRoles = new ArrayList<>();
		this.linkedSpecItems = new ArrayList<>();
		this.additionalParents = new ArrayList<>();
	}

	private SpecItem(
			MelnevoIssueId id,
			long created,
			List<String> additionalFieldNames,
			List<String> additionalFieldValues,
			List<String> additionalFieldTypes,
			String url,
			String parentId,
			List<String> additionalParentIds) {
		// Only the builder uses this constructor. Subject, assignee, author, description and
		// status start as null, updated is 0, and closed is false; the builder's setters fill
		// these in later. The lists are mutable ArrayLists so the builder's adders can append to
		// them.
		super(id, null, null, null, null, created, 0L, null, false, url, additionalFieldNames, additionalFieldValues, parentId);
		this.additionalAssignees = new ArrayList<>();
		this.additionalFieldTypes = new ArrayList<>(additionalFieldTypes);
		this.linkRoles = new ArrayList<>();
		this.linkedSpecItems = new ArrayList<>();
		// Each parent string is trimmed and then resolved against this item's ID with
		// withExternalId, so " REQ-2 " and "REQ-2" give the same parent ID.
		this.additionalParents = additionalParentIds.stream().map(String::trim).map(id::withExternalId).collect(Collectors.toList());
	}

	@JsonCreator
	public SpecItem(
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
			@JsonProperty(ADDITIONAL_ASSIGNEE_PROPERTY_NAME) List<String> additionalAssignees,
			@JsonProperty(ADDITIONAL_FIELD_TYPES_PROPERTY_NAME) List<String> additionalFieldTypes,
			@JsonProperty(ADDITIONAL_PARENTS_PROPERTY_NAME) List<MelnevoIssueId> additionalParents,
			@JsonProperty(LINK_ROLES_PROPERTY_NAME) List<String> linkRoles,
			@JsonProperty(LINKED_SPEC_ITEMS_PROPERTY_NAME) List<List<MelnevoIssueId>> linkedSpecItems,
			@JsonProperty("type") String type,
			@JsonProperty("typeAbbreviation") String typeAbbreviation) {

		super(id, subject, assignee, author, description, created, updated, status, closed, url, additionalFieldNames, additionalFieldValues, parentId);
		this.additionalAssignees = new ArrayList<>(additionalAssignees);
		// The additional field types and, further down, the additional parents are stored as the
		// passed lists, not copied. The other lists get copies.
		this.additionalFieldTypes = additionalFieldTypes;
		// The lists must have equal length because getLinkedSpecItems(String) reads the same index
		// i from linkRoles and linkedSpecItems.
		CCSMAssert.isTrue(linkRoles.size() == linkedSpecItems.size(), "Lists for link roles and linked requirements must have same length");
		// Roles are lowercased so that lookup by role ignores case, for example "Verifies" is
		// stored as "verifies".
		this.linkRoles = linkRoles.stream()
				.map(String::toLowerCase)
				.collect(Collectors.toList());
		this.linkedSpecItems = new ArrayList<>(linkedSpecItems);
		this.additionalParents = additionalParents;
		CCSMAssert.isNotNull(id, "A requirement must have a non-empty ID.");
		// This constructor always creates a MelnevoIssueTypeInfo, even when type and
		// typeAbbreviation are null, so typeInfo is never null here.
		this.typeInfo = new MelnevoIssueTypeInfo(type, typeAbbreviation);
	}

	// The outer lists are copied, but each inner list of linkedSpecItems and the typeInfo object
	// are shared with the source. Every list becomes a mutable ArrayList, even if the source held
	// an unmodifiable empty list.
	public SpecItem(SpecItem specItem) {
		super(specItem);
		this.additionalAssignees = new ArrayList<>(specItem.additionalAssignees);
		this.additionalFieldTypes = new ArrayList<>(specItem.additionalFieldTypes);
		this.additionalParents = new ArrayList<>(specItem.additionalParents);
		this.linkRoles = new ArrayList<>(specItem.linkRoles);
		this.linkedSpecItems = new ArrayList<>(specItem.linkedSpecItems);
		this.typeInfo = specItem.typeInfo;
	}

	/**
	 * Creates a new SpecItem based on the given MelnevoIssue with all points
	 * already filled in.
	 */
	public SpecItem(
			MelnevoIssue issue,
			List<String> additionalAssignees,
			List<String> additionalParentIds,
			List<String> linkRoles,
			List<List<String>> linkedSpecItems,
			String type,
			String typeAbbreviation) {
		super(issue);
		this.additionalAssignees = new ArrayList<>(additionalAssignees);
		// No field types are recorded here, so buildAdditionalFieldsMap falls back to the
		// superclass map for items built this way.
		this.additionalFieldTypes = new ArrayList<>();

		// Unlike the JSON creator, this constructor does not check the lengths. Callers must pass
		// linkRoles and linkedSpecItems with matching sizes so that role lookup lines up.
		this.linkRoles = linkRoles.stream().map(String::toLowerCase).collect(Collectors.toList());

		// Linked IDs are resolved against the wrapped issue's ID with withExternalId. Unlike the
		// parent IDs below, they are not trimmed.
		this.linkedSpecItems = linkedSpecItems.stream()
				.map(specItemIds -> specItemIds.stream().map(issue.getId()::withExternalId).collect(Collectors.toList()))
				.collect(Collectors.toList());

		this.additionalParents = additionalParentIds.stream().map(String::trim).map(issue.getId()::withExternalId).collect(Collectors.toList());
		this.typeInfo = new MelnevoIssueTypeInfo(type, typeAbbreviation);
	}

	public SpecItem(MelnevoIssue issue, @Nullable MelnevoIssueTypeInfo typeInfo) {
		super(issue);
		// These lists are unmodifiable empty lists, so an item built this way has no assignees,
		// links or parents beyond those of the wrapped issue.
		this.additionalAssignees = Collections.emptyList();
		this.additionalFieldTypes = Collections.emptyList();
		this.linkRoles = Collections.emptyList();
		this.linkedSpecItems = Collections.emptyList();
		this.additionalParents = Collections.emptyList();
		this.typeInfo = typeInfo;
	}

	// The copy has the same depth as the copy constructor: new outer lists, shared inner link
	// lists and shared type info.
	public SpecItem copy() {
		return new SpecItem(this);
	}

	@Override
	public EWorkItemType getWorkItemType() {
		return EWorkItemType.SPEC_ITEM;
	}

	private void addAdditionalAssignees(List<String> assignees) {
		this.additionalAssignees.addAll(assignees);
	}

	public List<String> getAdditionalAssignees() {
		return Collections.unmodifiableList(additionalAssignees);
	}

	private void setAdditionalFieldType(String customFieldType) {
		// Types are appended in the order that customFields supplies fields. The nth type
		// therefore belongs to the nth additional field name.
		additionalFieldTypes.add(customFieldType);
	}

	public UnmodifiableList<String> getAdditionalFieldTypes() {
		return CollectionUtils.asUnmodifiable(additionalFieldTypes);
	}

	@Override
	protected Map<String, ?> buildAdditionalFieldsMap() {
		// With no recorded types, the superclass map is used unchanged.
		if (additionalFieldTypes.isEmpty()) {
			return super.buildAdditionalFieldsMap();
		}

		UnmodifiableIterator<String> additionalFieldNamesIter = getAdditionalFieldNames().iterator();
		UnmodifiableIterator<String> additionalFieldValuesIter = getAdditionalFieldValues().iterator();
		Iterator<String> additionalFieldTypesIter = additionalFieldTypes.iterator();

		// Each field name is zipped with a (value, type) pair. For example, names [Priority],
		// values [High] and types [enum] give Priority -> (High, enum).
		return CollectionUtils.zipToMap(additionalFieldNamesIter,
				CollectionUtils.zipIterators(additionalFieldValuesIter, additionalFieldTypesIter));

	}

	private void addLinkRoles(List<String> linkRoles) {
		linkRoles.forEach(role -> this.linkRoles.add(role.toLowerCase()));
	}

	public List<String> getLinkRoles() {
		return Collections.unmodifiableList(linkRoles);
	}

	public @Nullable MelnevoIssueTypeInfo getTypeInfo() {
		return typeInfo;
	}

	@Override
	public String getHumanReadableType() {
		// The superclass type is used when typeInfo is null, and also when its getType returns
		// null, because Optional.map then yields an empty Optional.
		return Optional.ofNullable(typeInfo).map(MelnevoIssueTypeInfo::getType).orElseGet(super::getHumanReadableType);
	}

	private void setTypeInfo(@Nullable MelnevoIssueTypeInfo typeInfo) {
		this.typeInfo = typeInfo;
	}

	private void addLinkedSpecItems(List<List<String>> linkedSpecItems) {
		// IDs are resolved against this item's ID. The inner lists come from Stream.toList and are
		// unmodifiable, while the outer list stays mutable.
		this.linkedSpecItems.addAll(linkedSpecItems.stream()
				.map(itemIds -> itemIds.stream().map(itemId -> getId().withExternalId(itemId)).toList()).toList());
	}

	public List<List<MelnevoIssueId>> getLinkedSpecItems() {
		// Each inner list is wrapped unmodifiable, and the outer list from Stream.toList cannot be
		// changed either.
		return linkedSpecItems.stream().map(Collections::unmodifiableList).toList();
	}

	// The role is lowercased to match the stored roles, and the first matching index wins. For
	// example, with roles [verifies, refines], "Refines" returns the list at index 1. An unknown
	// role returns an empty list.
	public List<MelnevoIssueId> getLinkedSpecItems(String mappingRole) {
		String normalizedLinkRole = mappingRole.toLowerCase();
		for (int i = 0; i < linkRoles.size(); i++) {
			if (normalizedLinkRole.equals(linkRoles.get(i))) {
				return linkedSpecItems.get(i);
			}
		}
		return Collections.emptyList();
	}

	public List<MelnevoIssueId> getAdditionalParents() {
		return Collections.unmodifiableList(additionalParents);
	}

	@Override
	public Optional<String> getStringValueByPropertyName(String propertyName) {
		// Superclass properties take priority, so a superclass property with the same name would
		// hide one of these.
		Optional<String> propertyValue = super.getStringValueByPropertyName(propertyName);
		if (propertyValue.isPresent()) {
			return propertyValue;
		}
		return switch (propertyName) {
			case ADDITIONAL_ASSIGNEE_PROPERTY_NAME -> Optional.of(String.join(", ", getAdditionalAssignees()));
			case ADDITIONAL_PARENTS_PROPERTY_NAME -> Optional.of(getAdditionalParents().stream().map(MelnevoIssueId::toString).collect(Collectors.joining(", ")));
			case ADDITIONAL_FIELD_TYPES_PROPERTY_NAME -> Optional.of(String.join(", ", getAdditionalFieldTypes()));
			// A null typeInfo gives an empty string rather than an empty Optional. Each of this
			// class's six property names therefore yields a value, and only unknown names give
			// Optional.empty().
			case TYPE_INFO_PROPERTY_NAME -> Optional.ofNullable(getTypeInfo()).map(Object::toString).or(() -> Optional.of(""));
			case LINK_ROLES_PROPERTY_NAME -> Optional.of(String.join(", ", getLinkRoles()));
			// The inner lists are flattened in role order into one comma-separated string, so the
			// grouping by role is lost.
			case LINKED_SPEC_ITEMS_PROPERTY_NAME -> Optional.of(getLinkedSpecItems().stream().flatMap(Collection::stream).map(MelnevoIssueId::toString).collect(Collectors.joining(", ")));
			default -> Optional.empty();
		};
	}

	// The builder holds exactly one SpecItem, and build returns that same instance. Calling a
	// builder method after build changes the item already handed out.
	public static class SpecItemBuilder {

		private final SpecItem specItem;

		public SpecItemBuilder(
				MelnevoIssueId id,
				long created,
				List<String> additionalFieldNames,
				List<String> additionalFieldValues,
				List<String> additionalFieldTypes,
				String url,
				List<String> parentIds) {
			CCSMAssert.isNotNull(id, "A specification item must have a non-empty ID.");

			// The first parent ID becomes the primary parent, falling back to "" when parentIds is
			// empty. Every later ID goes into additionalParents; for example, [P1, P2, P3] gives
			// parent P1 and additional parents [P2, P3].
			String parentId = "";
			if (!parentIds.isEmpty()) {
				parentId = parentIds.getFirst();
			}

			List<String> additionalParents = new ArrayList<>();
			if (parentIds.size() > 1) {
				additionalParents.addAll(parentIds.subList(1, parentIds.size()));
			}
			this.specItem = new SpecItem(
					id,
					created,
					additionalFieldNames,
					additionalFieldValues,
					additionalFieldTypes,
					url,
					parentId,
					additionalParents);
		}

		@VisibleForTesting
		public SpecItemBuilder(MelnevoIssueId id) {
			CCSMAssert.isNotNull(id, "A specification item must have a non-empty ID.");
			// The item gets the fixed creation time 1L, an empty URL and no parent, fields, types
			// or links.
			this.specItem = new SpecItem(
					id,
					1L,
					Collections.emptyList(),
					Collections.emptyList(),
					Collections.emptyList(),
					"",
					"",
					Collections.emptyList());
		}

		public SpecItemBuilder subject(String subject) {
			specItem.setSubject(subject);
			return this;
		}

		public SpecItemBuilder description(String description) {
			specItem.setDescription(description);
			return this;
		}

		public SpecItemBuilder author(String author) {
			specItem.setAuthor(author);
			return this;
		}

		public SpecItemBuilder assignee(String assignee) {
			specItem.setAssignee(assignee);
			return this;
		}

		public SpecItemBuilder additionalAssignees(List<String> assignees) {
			specItem.addAdditionalAssignees(assignees);
			return this;
		}

		public SpecItemBuilder status(String status) {
			specItem.setStatus(status);
			return this;
		}

		public SpecItemBuilder typeInfo(MelnevoIssueTypeInfo typeInfo) {
			specItem.setTypeInfo(typeInfo);
			return this;
		}

		public SpecItemBuilder updated(long updated) {
			specItem.setUpdated(updated);
			return this;
		}

		public SpecItemBuilder customFields(List<ExternalToolIssueCustomField> customFields) {
			for (ExternalToolIssueCustomField customField : customFields) {
				// A null type is appended as null, which keeps the types aligned index by index
				// with the field names.
				specItem.setCustomField(customField.getName(), customField.getValue());
				specItem.setAdditionalFieldType(customField.getType());
			}
			return this;
		}

		public SpecItemBuilder linkedSpecItems(List<String> linkRoles, List<List<String>> linkedItems) {
			// Roles and their ID lists are appended together to keep them index-aligned. No length
			// check runs here, so the caller must pass lists of equal size.
			specItem.addLinkRoles(linkRoles);
			specItem.addLinkedSpecItems(linkedItems);
			return this;
		}

		public SpecItem build() {
			return specItem;
		}

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		SpecItem specItem = (SpecItem) o;
		// additionalFieldTypes is not compared, so two items that differ only in field types are
		// equal. hashCode leaves it out too, which keeps the two methods consistent.
		return Objects.equals(additionalAssignees, specItem.additionalAssignees) && Objects.equals(additionalParents, specItem.additionalParents) && Objects.equals(linkRoles, specItem.linkRoles) && Objects.equals(linkedSpecItems, specItem.linkedSpecItems) && Objects.equals(typeInfo, specItem.typeInfo);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), additionalAssignees, additionalParents, linkRoles, linkedSpecItems, typeInfo);
	}

	@Override
	public String toString() {
		// The string is built by reflection over the fields, so new fields show up without changes
		// here.
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
