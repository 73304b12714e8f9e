/*
 * Reads one conversion-hint element into a named hint on the shared Data. build captures the name
 * attribute and the element's pointer, and done pairs that name with the text the builder buffered
 * under the same pointer.
 */
package de.lanritro.integration.adapter.fileconverter.client.model.builder;

import de.lanritro.integration.adapter.fileconverter.client.builder.ElementPointer;
import de.lanritro.integration.adapter.fileconverter.client.builder.SAXBuildlet;
import de.lanritro.integration.adapter.fileconverter.client.builder.SAXObjectBuilder;
import de.lanritro.integration.adapter.fileconverter.client.model.Data;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class ConversionHintBuildlet implements SAXBuildlet {

    private SAXObjectBuilder mySAXObjectBuilder;
    private DataBuildlet myDataBuildlet;
    private ElementPointer myPointer;
    private String myName;

    public ConversionHintBuildlet(DataBuildlet mainBuildlet) {
        myDataBuildlet = mainBuildlet;
    }
    
    public void bindSAXObjectBuilder(SAXObjectBuilder builder) {
        mySAXObjectBuilder = builder;
    }

    public void build(String localName, Attributes attributes, ElementPointer pointer) {
        myPointer = pointer;
        // Looked up in the builder's namespace URI, so a name attribute outside that namespace
        // yields null.
        myName    = attributes.getValue(mySAXObjectBuilder.getUri(), "name");
    }

    /**
     * Handles the tag that follows once this hint ends, because the builder keeps this buildlet
     * current; that is why sibling tags are accepted here.
     */
    public SAXBuildlet delegateBuildProcess(String localName) {
        if (localName.equals("conversion-hint")) {
            return new ConversionHintBuildlet(myDataBuildlet); 
            
        } else if (localName.equals("inputenvelope")) {
            return new InputEnvelopeBuildlet(myDataBuildlet);
            
        } else if (localName.equals("outputenvelope")) {
            return new OutputEnvelopeBuildlet(myDataBuildlet);
            
        } else {
            throw new IllegalStateException("Did not expect: <" + localName + ">");
        }
    }

    public void done() {
        // Null when the element had no text; the hint is then stored with a null value, and a
        // repeated name overwrites the earlier hint.
        String value           = mySAXObjectBuilder.retrieveFromBuffer(myPointer);
        Data data              = myDataBuildlet.getDataInstance();
        data.addHint(myName, value);
        myDataBuildlet.setDataInstance(data);
    }

    public void parse(ContentHandler handler) throws SAXException { }
}
