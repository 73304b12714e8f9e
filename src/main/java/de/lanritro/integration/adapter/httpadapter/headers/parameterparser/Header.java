/*
 * Immutable name-value pair set once in the constructor; neither field is checked, and toString
 * joins them with '=', printing a null as "null".
 */
package de.lanritro.integration.adapter.httpadapter.headers.parameterparser;

/**
 * A http header: name and value, as the header parser reads them from the configuration and
 * as a response delivers them.
 */
public class Header {

	private String name;

	private String value;

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
