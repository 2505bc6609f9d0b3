// Stand-in for the outside commons library's marker annotation: only the members this project uses.
package org.conqat.lib.commons.test;

/** Marks a class whose instances are stored as index values. */
public @interface IndexValueClass {

	/** Whether the values are contained in a backup. */
	boolean containedInBackup();
}
