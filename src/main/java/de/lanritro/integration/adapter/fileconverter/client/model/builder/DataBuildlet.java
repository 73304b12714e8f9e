/*
 * Root buildlet for the data element and owner of the single Data instance that every child
 * buildlet reads and fills through getDataInstance. As the start buildlet it first maps the data
 * tag to itself, then hands hints and envelopes to new child buildlets. After reading, convert
 * replaces the Data with the result of a remote conversion, and parse writes data with both
 * envelopes back out as SAX events in the builder's namespace.
 */
package de.lanritro.integration.adapter.fileconverter.client.model.builder;

import de.lanritro.integration.adapter.fileconverter.client.builder.ElementPointer;
import de.lanritro.integration.adapter.fileconverter.client.builder.SAXBuildlet;
import de.lanritro.integration.adapter.fileconverter.client.builder.SAXConvertlet;
import de.lanritro.integration.adapter.fileconverter.client.builder.SAXObjectBuilder;
import de.lanritro.integration.adapter.fileconverter.client.model.Data;
import de.lanritro.integration.adapter.fileconverter.common.ConversionBusinessDelegate;
import de.lanritro.integration.adapter.fileconverter.common.ParameterHandler;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DataBuildlet implements SAXConvertlet {

    private SAXObjectBuilder myBuilder;
    /**
     * Null until build runs; child buildlets that call getDataInstance before that fail.
     */
    private Data dataInstance;
    
    public void bindSAXObjectBuilder(SAXObjectBuilder builder) {
        myBuilder = builder;
    }

    
    public void build(String localName, Attributes attributes, ElementPointer pointer) {
        // A new Data is assigned before the tag is checked, so even a rejected tag discards the
        // earlier instance; attributes missing from the builder's namespace stay null.
        dataInstance = new Data();
        
        if (localName.equals("data")) {
            dataInstance.setInputMIMEType(attributes.getValue(myBuilder.getUri(), "input-mimetype"));
            dataInstance.setOutputMIMEType(attributes.getValue(myBuilder.getUri(), "output-mimetype"));
            dataInstance.setScheme(attributes.getValue(myBuilder.getUri(), "scheme"));
        } else {
            throw new IllegalArgumentException("This buildlet does not accept: <" + localName + ">");
        }
    }

    public SAXBuildlet delegateBuildProcess(String localName) {
        if (localName.equals("data")) {
            // The builder starts with this buildlet current, so the root data tag resolves to the
            // buildlet itself.
            return this;

        } else if (localName.equals("conversion-hint")) {
            return new ConversionHintBuildlet(this);
        
        } else if (localName.equals("inputenvelope")) {
            return new InputEnvelopeBuildlet(this);
            
        } else if (localName.equals("outputenvelope")) {
            return new OutputEnvelopeBuildlet(this);
            
        } else {
            throw new IllegalStateException("Did not expect: <" + localName + ">");
        }
    }

    /**
     * Nothing is finished here; the child buildlets write their results into the Data directly.
     */
    public void done() {
        // do nothing
    }


    public Data getDataInstance() {
        return dataInstance;
    }
    
    public void setDataInstance(Data newDataInstance) {
        dataInstance = newDataInstance;
    }


    /**
     * Needs both envelopes to be set; each is written by a fresh child buildlet, input first,
     * between the start and end of data.
     */
    public void parse(ContentHandler handler) throws SAXException {
        
        AttributesImpl attributes = new AttributesImpl();
            attributes.addAttribute(myBuilder.getUri(), "input-mimetype", "binaries:input-mimetype", "CDATA", dataInstance.getInputMIMEType());
            attributes.addAttribute(myBuilder.getUri(), "output-mimetype", "binaries:output-mimetype", "CDATA", dataInstance.getOutputMIMEType());
            attributes.addAttribute(myBuilder.getUri(), "scheme", "binaries:scheme", "CDATA", dataInstance.getScheme());

        handler.startElement(myBuilder.getUri(), "data", "binaries:data", attributes);
        
            SAXBuildlet saxBuildlet;
        
            saxBuildlet = new InputEnvelopeBuildlet(this);
            // Binding is needed because the child reads the namespace URI from the builder.
            saxBuildlet.bindSAXObjectBuilder(myBuilder);
            saxBuildlet.parse(handler);

            saxBuildlet = new OutputEnvelopeBuildlet(this);
            saxBuildlet.bindSAXObjectBuilder(myBuilder);
            saxBuildlet.parse(handler);
        
        handler.endElement(myBuilder.getUri(), "data", "binaries:data");
    }


    public void convert(Map parameterMap) throws IOException {
        // Both keys must be in the map given to SAXObjectBuilder.init, since convert passes that
        // map on.
        String servletURL   = ParameterHandler.getParameterAsString ("servlet_url"    , parameterMap);
        String clientTempDir= ParameterHandler.getParameterAsString ("client_temp_dir", parameterMap);
        ConversionBusinessDelegate delegate = new ConversionBusinessDelegate(servletURL, clientTempDir);
        Data convertedData = delegate.delegateConversion(getDataInstance());
        // The returned Data replaces the one that was read, so a later parse writes the converted
        // envelopes.
        setDataInstance(convertedData);
    }
}
