/*
 * The root container of a meta description. It adds nothing to ContainerImpl and only implements
 * Descriptor, with both constructors passing straight to the superclass.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Order;

import java.util.Vector;

/**
 * Implementation of the Descriptor interface.
 *
 */
public class DescriptorImpl extends ContainerImpl implements Descriptor {

	/**
	 * Constructor for DescriptorImpl
	 */
	public DescriptorImpl() {
		super();
	}
	
	
	/**
	 * Constructor for Descriptor 
	 * @param separator
	 * @param order
	 * @param columnCount
	 * @param elements
	 */
	public DescriptorImpl(String separator, Order order, int columnCount, Vector elements) {
		super(separator, order, columnCount, elements);
	}
}
