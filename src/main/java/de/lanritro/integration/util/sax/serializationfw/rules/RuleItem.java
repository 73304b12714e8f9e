package de.lanritro.integration.util.sax.serializationfw.rules;

/**
 * Marker for the items a rule holds.
 */
public interface RuleItem
{
}
