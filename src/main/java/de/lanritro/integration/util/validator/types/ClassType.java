/*
 * Accepts a value only if Class.forName can load a class of that name; a thrown exception yields
 * false, and no base type is reported.
 */
package de.lanritro.integration.util.validator.types;

import de.lanritro.integration.util.validator.Type;

public class ClassType implements Type {

	public boolean evaluate(String value) {
		try {
			Class clazz = Class.forName(value);
			if( clazz != null)
				return true;
			return false;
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
