package de.lanritro.integration.server.management.constants;

/**
 * Constants of the interface table.
 */
public interface IFTableConstants {
}
