package de.lanritro.integration.adapter.util.meta.api;

/**
 * Interface of the Column entity.
 *
 */
public interface Column extends Entity {

	/**
	 * Get the regular expression with which this Column entity
	 * should be parsed
	 * @return String con regular expression
	 */
	public abstract String getRegexp();

	
	/**
	 * Get the Type of the Column
	 * @return Type
	 */
	public abstract Type getType();

	
	/**
	 * Check whether this column can be multiple occurred
	 * @return boolean
	 */
	public abstract boolean isMultiple();
	
	
	/**
	 * Get the default value for this Column entity
	 * @return String
	 */
	public abstract String getDefaultValue();

}
