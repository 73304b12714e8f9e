/*
 * Declares a single callback that receives one UNH group; with a void result, any work shows only
 * as changes to that group.
 */
package de.lanritro.integration.adapter.edifact;

/**
 * Structures one message (UNH group) of a message type; configured in unhHandlers.properties and
 * created through its public no-argument constructor.
 */
public interface UnhHandler {

    public void handleUNH(SegmentGroupSC unh);
}
