/*
 * Drives buildlets while a document is read: each start tag goes through createObject, text goes
 * through buffer, and each end tag goes through done with the pointer that createObject returned.
 * init must run first; it takes the start buildlet and the namespace URI from the parameter map
 * and resets the registries. After reading, convert and parse pass the work on to the start
 * buildlet.
 */
package de.lanritro.integration.adapter.fileconverter.client.builder;

import de.lanritro.integration.adapter.fileconverter.common.ParameterHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class SAXObjectBuilder {

    /**
     * The last buildlet created; done never resets it, so it also picks the handler for the
     * following sibling tag.
     */
    private SAXBuildlet currentBuildlet;
    private SAXConvertlet startBuildlet;
    private Map parameterMap;
    private String uri;

    /**
     * Open buildlets and buffered text, both keyed by ElementPointer instance.
     */
    private Map buildables;
    private Map buffer;
    

    // ! ---- public object building methods ---- !

    public ElementPointer createObject(String localName, Attributes attr) {
        SAXBuildlet nextBuildlet = currentBuildlet.delegateBuildProcess(localName);
        nextBuildlet.bindSAXObjectBuilder(this);

        ElementPointer nextPointer = ElementPointer.next();
        nextBuildlet.build(localName, attr, nextPointer);

        buildables.put(nextPointer, nextBuildlet);

        currentBuildlet = nextBuildlet;

        return nextPointer;
    }

    
    // ! ---- init ---- !
    
    public void init(Map parameterMap) {
        // namespace uri used for attribute lookups
        uri = ParameterHandler.getParameterAsString("namespace_uri", parameterMap);
        
        // set startBuildlet and currentBuildlet
        startBuildlet = (SAXConvertlet) ParameterHandler.getParameter("start_buildlet", parameterMap);
        startBuildlet.bindSAXObjectBuilder(this);
        currentBuildlet = startBuildlet;

        // remember parameter map
        this.parameterMap = parameterMap;
        
        // initialize instance variables
        buildables = new HashMap();
        buffer = new HashMap();
    }
    
    
    //    ! ---- done ---- !
    
    public void done(ElementPointer pointer) {
        // An unknown or already finished pointer gives null here, and the done call then throws.
        SAXBuildlet buildable = (SAXBuildlet) buildables.get(pointer);
        buildable.done();
        buildables.remove(pointer);
    }
    
    
    // ! ---- buffer management ---- !
    
    public void buffer(char ca[], int offSet, int length, ElementPointer pointer) {
        // Text may arrive in several chunks, which are appended: "ab" followed by "cd" gives
        // "abcd".
        StringBuffer sb = (StringBuffer) buffer.get(pointer);

        if (sb == null) {
            sb = new StringBuffer();
        }
        
        sb.append(ca, offSet, length); 
        buffer.put(pointer, sb);
    }

    
    public String retrieveFromBuffer(ElementPointer pointer) {
        StringBuffer sb = (StringBuffer) buffer.get(pointer);
        // nothing was buffered for this element
        if (sb == null) {
            return null;
        }
        String s = sb.toString();

        // The entry is removed after reading, so a second call for the same pointer returns null.
        buffer.remove(pointer);
        
        return s;
    }
    
    
    // ! ---- parse ---- !
    
    public void parse(ContentHandler handler) throws SAXException {
        startBuildlet.parse(handler);
    }

    public void convert() throws IOException {
        startBuildlet.convert(parameterMap);
    }

    
    // ! ---- getter ---- !

    public String getUri() {
        return uri;
    }
    
    
}
