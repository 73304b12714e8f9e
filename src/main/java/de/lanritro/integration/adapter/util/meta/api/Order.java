/*
 * Tells whether a container's elements may appear in any order.
 */
package de.lanritro.integration.adapter.util.meta.api;

/**
 * Order of the elements of a container: fix (as described) or loose (found by identifier).
 *
 */
public interface Order {

	public abstract boolean isLoose();
}
