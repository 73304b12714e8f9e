package de.lanritro.integration.adapter.asciiwriter.def;

/**
 * Handler of the Descriptor, the root container.
 */
public class DescriptorHandlerImpl extends ContainerHandler {
}
