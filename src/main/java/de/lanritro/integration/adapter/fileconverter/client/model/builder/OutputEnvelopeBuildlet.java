/*
 * Mirror of the input side for the outputenvelope element. build puts a new Envelope carrying the
 * encoding attribute on the shared Data as the output envelope, a nested reference goes to
 * OutputReferenceBuildlet, and done stores the buffered text as content. parse writes the output
 * envelope back, either as a reference element with its URL or as character content.
 */
package de.lanritro.integration.adapter.fileconverter.client.model.builder;

import de.lanritro.integration.adapter.fileconverter.client.builder.ElementPointer;
import de.lanritro.integration.adapter.fileconverter.client.builder.SAXBuildlet;
import de.lanritro.integration.adapter.fileconverter.client.builder.SAXObjectBuilder;
import de.lanritro.integration.adapter.fileconverter.client.model.Data;
import de.lanritro.integration.adapter.fileconverter.client.model.Envelope;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class OutputEnvelopeBuildlet implements SAXBuildlet {

    private SAXObjectBuilder mySAXObjectBuilder;
    private DataBuildlet myDataBuildlet;
    private ElementPointer myPointer;

    public OutputEnvelopeBuildlet(DataBuildlet mainBuildlet) {
        myDataBuildlet = mainBuildlet;
    }

    public void bindSAXObjectBuilder(SAXObjectBuilder builder) {
        mySAXObjectBuilder = builder;
    }

    public void build(String localName, Attributes attributes, ElementPointer pointer) {
        myPointer = pointer;
        String encoding = attributes.getValue(mySAXObjectBuilder.getUri(), "encoding");
        Envelope env = new Envelope();
        env.setEncoding(encoding);
        Data data = myDataBuildlet.getDataInstance();
        // Uses setOutputEnvelope rather than createOutputEnvelope, so an envelope already present
        // is replaced without an exception.
        data.setOutputEnvelope(env);
        myDataBuildlet.setDataInstance(data);
    }

    public SAXBuildlet delegateBuildProcess(String localName) {
        // Stays current after its end tag, so an inputenvelope written after the output one is
        // routed here.
        if (localName.equals("inputenvelope")) {
            return new InputEnvelopeBuildlet(myDataBuildlet);
        } else if (localName.equals("reference")) {
            return new OutputReferenceBuildlet(myDataBuildlet);
        } else {
            throw new IllegalStateException("Did not expect: <" + localName + ">");
        }
    }

    public void done() {
        String s= mySAXObjectBuilder.retrieveFromBuffer(myPointer);
        // Empty or missing text leaves content null, and parse needs that content whenever no
        // reference is set.
        if (s != null && s.length() != 0) {
            Data data= myDataBuildlet.getDataInstance();
            data.getOutputEnvelope().setContent(s);
            myDataBuildlet.setDataInstance(data);
        }
    }
    
    
    public void parse(ContentHandler handler) throws SAXException {
        // After DataBuildlet.convert this is the converted Data's output envelope; it must be
        // non-null.
        Envelope outputEnvelope = myDataBuildlet.getDataInstance().getOutputEnvelope();
        
        AttributesImpl attributes = new AttributesImpl();
            attributes.addAttribute(mySAXObjectBuilder.getUri(), "encoding", "binaries:encoding", "CDATA", outputEnvelope.getEncoding());

        handler.startElement(mySAXObjectBuilder.getUri(), "outputenvelope", "binaries:outputenvelope", attributes);
            
            // The reference is checked first; otherwise the content is sent in one characters call
            // and must be non-null.
            if (outputEnvelope.getReference() != null) {
                AttributesImpl refAttributes = new AttributesImpl();
                // The URL goes out in its external string form, in the builder's namespace with
                // the binaries prefix.
                refAttributes.addAttribute(mySAXObjectBuilder.getUri(), "url", "binaries:url", "CDATA", outputEnvelope.getReference().getUrl().toExternalForm());
                handler.startElement(mySAXObjectBuilder.getUri(), "reference", "binaries:reference", refAttributes);
                handler.endElement(mySAXObjectBuilder.getUri(), "reference", "binaries:reference");
            } else {
                handler.characters(outputEnvelope.getContent().toCharArray(), 0, outputEnvelope.getContent().length());
            }
            
        handler.endElement(mySAXObjectBuilder.getUri(), "outputenvelope", "binaries:outputenvelope");    
    }
}
