package de.lanritro.integration.util.validator.types;

import de.lanritro.integration.util.validator.Type;

/**
 * This class is just a workaround to validate a set of input/output variables of a workflow
 * but leave the type unvalidated.
 **/
public class DataType implements Type {

	public boolean evaluate(String value) {
		return true;
	}

	public String getExtend() {
		return null;
	}

	public boolean isExtending() {
		return false;
	}

}
