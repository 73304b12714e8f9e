/*
 * Names a Column's type and classes it as a number or a string.
 */
package de.lanritro.integration.adapter.util.meta.api;

/**
 * Type of a Column.
 *
 */
public interface Type {

	public abstract String getTypeName();

	public abstract boolean isNumber();

	public abstract boolean isString();
}
