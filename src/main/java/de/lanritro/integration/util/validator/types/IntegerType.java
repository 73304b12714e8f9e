/*
 * Accepts a value only when Integer.parseInt can read it, and extends no other type.
 */
package de.lanritro.integration.util.validator.types;

import de.lanritro.integration.util.validator.Type;

public class IntegerType implements Type {

	public boolean evaluate(String value) {
		// Any exception means invalid, so "4.2", null and "2147483648" all give false.
		try {
			Integer.parseInt(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String getExtend() {
		return null;
	}

	public boolean isExtending() {
		return false;
	}

}
