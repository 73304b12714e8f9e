/*
 * Mutable holder of a type name whose number and string classification is worked out from the name
 * on every call, so setTypeName changes it.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Type;

/**
 * Implementation of Type. "String" is a string type, "Integer" and "Numeric" are number types
 * (the names of TypeHandlerRepository.properties).
 *
 */
public class TypeImpl implements Type {

	private String typeName = null;

	public TypeImpl(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isNumber() {
		// The match is exact and case-sensitive, so "integer" or a null name is neither a number
		// nor a string.
		return "Integer".equals(typeName) || "Numeric".equals(typeName);
	}

	public boolean isString() {
		return "String".equals(typeName);
	}

	public String toString() {
		return typeName;
	}
}
