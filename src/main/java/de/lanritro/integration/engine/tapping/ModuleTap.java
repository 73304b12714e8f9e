/*
 * Contract for writing one document to a tap, reporting success.
 */
package de.lanritro.integration.engine.tapping;

public interface ModuleTap {
	public boolean writeTap(  Object doc  );
}
