package de.lanritro.integration.adapter.edifact;

/**
 * An UnhHandler that leaves the message group exactly as it was given.
 */
public class NullHandler implements UnhHandler {
	public void handleUNH(SegmentGroupSC unh) {
		// do nothing with the unh
	}
}
