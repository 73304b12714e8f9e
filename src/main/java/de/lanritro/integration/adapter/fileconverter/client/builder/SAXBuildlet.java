/*
 * Contract for objects that turn one XML element into model state and can write that state back as
 * SAX events.
 */
package de.lanritro.integration.adapter.fileconverter.client.builder;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public interface SAXBuildlet {

    // ! ---- object instantiation and construction ---- !

    public void           build(String localName, Attributes attributes, ElementPointer pointer);
    public void           done();
    /**
     * Picks the buildlet for the next start tag by its local name.
     */
    public SAXBuildlet    delegateBuildProcess(String localName);
    public void           bindSAXObjectBuilder(SAXObjectBuilder builder);

    
    // ! ---- parsing ---- !

    public void parse(ContentHandler handler) throws SAXException;
    
}
