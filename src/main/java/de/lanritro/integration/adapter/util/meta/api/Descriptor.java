package de.lanritro.integration.adapter.util.meta.api;

/**
 * The root container of a meta description.
 *
 */
public interface Descriptor extends Container {

}
