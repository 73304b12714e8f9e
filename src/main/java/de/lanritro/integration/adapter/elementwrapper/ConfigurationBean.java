/*
 * Plain bean with one string property, name, stored and returned as given, without checks.
 */
package de.lanritro.integration.adapter.elementwrapper;

/**
 * Settings for ElementWrapperAdapter: the name of the wrapping element.
 */
public class ConfigurationBean {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
