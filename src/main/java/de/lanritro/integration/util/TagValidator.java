/*
 * A single static method that cleans a name character by character and then fixes its first
 * character.
 */
package de.lanritro.integration.util;

/**
 * Turns any string (a column, parameter or property name) into a valid XML element name.
 */
public class TagValidator {

	private TagValidator() {
	}

	/**
	 * Replaces each character that may not stand in an element name (also ':', which would make a
	 * prefix) with '_' and puts '_' before a name that doesn't start with a letter or '_'. "1st
	 * name" gives "_1st_name"; an empty string gives "_".
	 */
	public static String getValidTag(String name) {
		// Sized with one extra slot for a possible leading underscore.
		StringBuffer tag = new StringBuffer(name.length() + 1);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
				tag.append(c);
			} else {
				tag.append('_');
			}
		}
		// Digits, '-' and '.' may stand inside a name but not at its start, e.g. "-x" becomes
		// "_-x" and "a:b" becomes "a_b".
		if (tag.length() == 0 || !(Character.isLetter(tag.charAt(0)) || tag.charAt(0) == '_')) {
			tag.insert(0, '_');
		}
		return tag.toString();
	}
}
