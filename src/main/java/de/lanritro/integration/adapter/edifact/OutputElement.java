package de.lanritro.integration.adapter.edifact;

/**
 * An element of the read message: a Segment or a SegmentGroupSC.
 */
public interface OutputElement {
}
