/*
 * Contract for reading and writing configuration parameters by element path.
 */
package de.lanritro.integration.util.config;

import java.util.Iterator;

public interface X4Configuration
{
	void setValue(String name, String value);
	String getValue(String name);
	Iterator getIterator();
	boolean getBoolean(String name);
}
