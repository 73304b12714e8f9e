package de.lanritro.integration.util.validator;

/**
 * A named value type the ConfigChecker tests parameter values against.
 */
public interface Type {

	/**
	 * @return true if the value is valid for this type.
	 */
	public boolean evaluate(String value);

	/**
	 * @return name of the type this one extends, or null.
	 */
	public String getExtend();

	public boolean isExtending();

}
