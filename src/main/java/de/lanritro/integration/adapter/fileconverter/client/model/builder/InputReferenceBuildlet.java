/*
 * Turns a reference element inside an inputenvelope into a Reference on the input envelope. It
 * keeps no pointer and writes nothing itself; InputEnvelopeBuildlet.parse emits the reference.
 */
package de.lanritro.integration.adapter.fileconverter.client.model.builder;

import de.lanritro.integration.adapter.fileconverter.client.builder.ElementPointer;
import de.lanritro.integration.adapter.fileconverter.client.builder.SAXBuildlet;
import de.lanritro.integration.adapter.fileconverter.client.builder.SAXObjectBuilder;
import de.lanritro.integration.adapter.fileconverter.client.model.Data;
import de.lanritro.integration.adapter.fileconverter.client.model.Reference;

import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class InputReferenceBuildlet implements SAXBuildlet {

    private SAXObjectBuilder mySAXObjectBuilder;
    private DataBuildlet myDataBuildlet;

    public InputReferenceBuildlet(DataBuildlet mainBuildlet) {
        myDataBuildlet = mainBuildlet;
    }
    
    public void bindSAXObjectBuilder(SAXObjectBuilder builder) {
        mySAXObjectBuilder = builder;
    }

    public void build(String localName, Attributes attributes, ElementPointer pointer) {
        // Read from the builder's namespace; an absent attribute gives null.
        String url = attributes.getValue(mySAXObjectBuilder.getUri(), "url");
        Reference ref = new Reference();
        try {
            ref.setUrl(new URL(url));
        } catch (MalformedURLException e) {
            // Only the message is kept; the checked exception becomes unchecked because build
            // declares none.
            throw new RuntimeException(e.getMessage());
        }
        
        Data data = myDataBuildlet.getDataInstance();
        // Requires the enclosing inputenvelope to have been built first, otherwise
        // getInputEnvelope returns null.
        data.getInputEnvelope().setReference(ref);
        myDataBuildlet.setDataInstance(data);
    }

    public SAXBuildlet delegateBuildProcess(String localName) {
        // Because it is current after its own tag, it lets only an outputenvelope sibling follow.
        if (localName.equals("outputenvelope")) {
            return new OutputEnvelopeBuildlet(myDataBuildlet);
        } else {
            throw new IllegalStateException("Did not expect: <" + localName + ">");
        }    
    }

    public void done() { }
    public void parse(ContentHandler handler) throws SAXException { }
}
