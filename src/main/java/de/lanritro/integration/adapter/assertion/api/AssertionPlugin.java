package de.lanritro.integration.adapter.assertion.api;

import java.util.Map;

/**
 * Plugins providing an infrastructure for assertion tests should implement this interface. 
 *
 */
public interface AssertionPlugin {
	/**
	 * Initializes the plugin.
	 * @param initObject Initialization parameters.
	 */
	public void init(Map initObject);
	
	/**
	 * Performs the assertion.
	 * @param input Assertion input.
	 */
	public boolean doAssert(Object input);
}
