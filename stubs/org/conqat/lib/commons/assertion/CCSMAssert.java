// Stand-in for the outside commons library's assertion helper: only the members this project calls.
package org.conqat.lib.commons.assertion;

/** Checks conditions and fails with the given message when one does not hold. */
public class CCSMAssert {

	/** Fails with the message when the condition is false. */
	public static void isTrue(boolean condition, String message) {
		if (!condition) {
			throw new AssertionError(message);
		}
	}

	/** Fails with the message when the object is null. */
	public static void isNotNull(Object object, String message) {
		isTrue(object != null, message);
	}
}
