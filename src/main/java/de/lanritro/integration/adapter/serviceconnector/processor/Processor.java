/*
 * Interface for components that are given SerializationRules and a SAX ContentHandler to work
 * with.
 */
package de.lanritro.integration.adapter.serviceconnector.processor;

import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;

public interface Processor {
    
    public void setSerializationRule(SerializationRules rules);
    
    public void setContentHandler(ContentHandler handler);

}
