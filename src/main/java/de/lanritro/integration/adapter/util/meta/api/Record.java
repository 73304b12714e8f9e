package de.lanritro.integration.adapter.util.meta.api;

/**
 * A container of Columns or other Records.
 *
 */
public interface Record extends Container {
}
