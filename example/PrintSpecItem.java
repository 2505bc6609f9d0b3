/*
 * Assembles a spec item through its builder, as an importer would, then prints a few text
 * properties, its type name, its parent links, the targets of one link role, the additional-field
 * map and its Jackson JSON. The builder's last constructor argument lists parent IDs. The tests
 * expect the first to become the parent and the rest the additional parents, each resolved in the
 * item's own connection.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnevo.wia.ETextValueMode;
import com.melnevo.wia.ExternalToolIssueCustomField;
import com.melnevo.wia.MelnevoIssueId;
import com.melnevo.wia.MelnevoIssueTypeInfo;
import com.melnevo.wia.SpecItem;

import java.util.List;

/** Builds a spec item as an importer would and prints some of its values and its JSON. */
public class PrintSpecItem {

	public static void main(String[] args) throws Exception {
		// The field has a type as well as a value, so the field map printed below should pair "2"
		// with "number".
		ExternalToolIssueCustomField priority = new ExternalToolIssueCustomField("cf-7", "Priority", false, "number");
		priority.setValue("2");

		MelnevoIssueId id = new MelnevoIssueId("jira-main", "REQ-42");
		SpecItem item = new SpecItem.SpecItemBuilder(id, 1_700_000_000_000L, List.of(), List.of(), List.of(), "https://tracker.example/REQ-42", List.of("REQ-1", "REQ-2"))
				.subject("Password reset")
				.description("<p>A user can <b>reset</b> the password.</p>")
				.assignee("alice")
				.status("approved")
				.typeInfo(new MelnevoIssueTypeInfo("Requirement", "REQ"))
				.customFields(List.of(priority))
				.linkedSpecItems(List.of("verified by", "refines"), List.of(List.of("TC-3", "TC-4"), List.of("REQ-7")))
				.build();

		System.out.println("subject:     " + item.getStringValueByPropertyName("subject").orElse(""));
		System.out.println("description: " + item.getStringValueByPropertyName("description", ETextValueMode.WITH_HTML_TAGS_REMOVED).orElse(""));
		System.out.println("type:        " + item.getHumanReadableType());
		System.out.println("parent:      " + item.getParentId() + ", more: " + item.getAdditionalParents());
		// Role lookup ignores case. SpecItemTest expects "VERIFIES" to match a role given as
		// "Verifies", so this prints the two test-case IDs from the "verified by" group.
		System.out.println("verified by: " + item.getLinkedSpecItems("Verified By"));
		System.out.println("fields:      " + item.getAdditionalFields());
		System.out.println("json:        " + new ObjectMapper().writeValueAsString(item));
	}
}
