package de.lanritro.integration.util.validator;

/**
 * A key and its value as read from a checked document. The value is null when the key
 * is present without a value.
 */
public class Parameter {
	private String key = null;
	private String value = null;

	public Parameter(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Used as a message argument in place of the value.
	 */
	public String toString() {
		return String.valueOf(value);
	}

}
