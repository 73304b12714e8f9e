package de.lanritro.integration.util.sax.rulegenerator;

/**
 * Marks the rules that create the object of a pattern; RuleContainer writes them first.
 */
public interface CreationalRuleWrapper {

}
