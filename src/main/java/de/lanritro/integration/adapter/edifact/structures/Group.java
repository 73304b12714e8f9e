/*
 * Pairs a segment group number with a state class and builds a new state instance from that class
 * on each getState call.
 */
package de.lanritro.integration.adapter.edifact.structures;

import org.apache.log4j.Logger;

/**
 * A Helper class to init the specific group handlers.
 */
public class Group {
	private static final Logger logger = Logger.getLogger(Group.class);
	private int number;
	private Class<? extends SG_State> stateClass;

	public Group(int number, Class<? extends SG_State> stateClass) {
		this.number = number;
		this.stateClass = stateClass;
	}

	public int getNumber() {
		return number;
	}

	/**
	 * Needs an accessible no-argument constructor. If instantiation or access fails, the error is
	 * logged with the group number and null is returned, so callers must handle null.
	 */
	public SG_State getState() {
		try {
			return stateClass.newInstance();
		} catch (InstantiationException e) {
			logger.error(new StringBuilder("Could not create StateClass for group ").append(number).toString(), e);
		} catch (IllegalAccessException e) {
			logger.error(new StringBuilder("Could not access StateClass for group ").append(number).toString(), e);
		}
		return null;
	}

}
