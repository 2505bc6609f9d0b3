package com.melnevo.commons.lang;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Helpers for toString implementations.
 */
public class ToStringHelpers {

	/**
	 * Returns a helper whose toString lists the object's class and its fields, those of its
	 * superclasses included.
	 */
	public static ReflectionToStringBuilder toReflectiveStringHelper(Object object) {
		return new ReflectionToStringBuilder(object);
	}
}
