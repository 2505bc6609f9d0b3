package com.melnevo.wia;

import org.jetbrains.annotations.Contract;
import org.jsoup.Jsoup;
import org.jspecify.annotations.Nullable;

/**
 * Determines how HTML code is stripped from text fields.
 * 
 */
public enum ETextValueMode {

	/** Use a {@link MelnevoIssue}'s field value as is. */
	RAW {
		@Override
		@Nullable
		String transformText(@Nullable String value) {
			return value;
		}
	},

	/** Remove HTML tags from a {@link MelnevoIssue}'s field value. */
	WITH_HTML_TAGS_REMOVED {
		@Override
		@Nullable
		String transformText(@Nullable String value) {
			if (value == null) {
				return null;
			}

			// wholeText keeps line breaks and whitespace as in the source rather than collapsing
			// them; trim only drops the surrounding blank space.
			return Jsoup.parse(value).wholeText().trim();
		}
	};

	/** Transforms a {@link MelnevoIssue}'s field value according to this mode. */
	@Contract("null -> null; !null -> !null")
	abstract @Nullable String transformText(@Nullable String value);
}
