/*
 * Converts the escapes of a separator attribute into characters by handing the string to
 * EntityImpl.unescapeString.
 */
package de.lanritro.integration.adapter.util.descriptor;

import de.lanritro.integration.adapter.util.meta.impl.EntityImpl;

/**
 * Turns the escapes of a separator attribute (\n, \r, \t, \\uXXXX) into their characters.
 */
public class SeparatorParser {

	public static String parse(String separator) {
		return EntityImpl.unescapeString(separator);
	}
}
