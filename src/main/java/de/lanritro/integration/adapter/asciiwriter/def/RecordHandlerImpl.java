package de.lanritro.integration.adapter.asciiwriter.def;

/**
 * Handler of a Record.
 */
public class RecordHandlerImpl extends ContainerHandler {
}
