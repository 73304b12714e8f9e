/*
 * Exposes the total length and the pre-dot and post-dot digit counts of an entity.
 */
package de.lanritro.integration.adapter.util.meta.api;

/**
 * Length of an entity, either a total ("n") or the digits before and after the dot ("n.m").
 *
 */
public interface Length {

	public abstract int getTotalLength();

	public abstract int getPreDotLength();

	public abstract int getPostDotLength();
}
