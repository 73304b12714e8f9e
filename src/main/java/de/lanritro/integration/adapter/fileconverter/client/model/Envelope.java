/*
 * getInputStream is the single read path for the payload: it chooses between the reference and the
 * decoded content. The buildlets set the fields while reading XML.
 */
package de.lanritro.integration.adapter.fileconverter.client.model;

import de.lanritro.integration.adapter.fileconverter.common.DeEncoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A container holding binary data.
 * The data is either held as encoded content
 * or as a reference to a URL pointing to the resource.
 * 
 * Should be marshalled/unmarshalled to/from xml using SAX.
 * 
 */
public class Envelope {

    // ! ---- instance variables ---- !
    
    private String encoding;
    private String content;
    private Reference reference;

    
    
    // ! ---- operations ---- !
    
    public InputStream getInputStream() throws IOException {
        // A reference wins whenever it is set; content and encoding are then ignored.
        if (reference != null) {
            URL url = reference.getUrl();
            return url.openStream();
        } else {
            // The whole content is decoded into memory with DeEncoder, using the stored encoding
            // name, before the stream is returned.
            return new ByteArrayInputStream(DeEncoder.decode(content, encoding));
        }
    }


    // ! ---- getter and setter ---- !
    
    public String getContent() {
        return content;
    }


    public String getEncoding() {
        return encoding;
    }


    public Reference getReference() {
        return reference;
    }


    public void setContent(String content) {
        this.content = content;
    }


    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }


    /**
     * Setting a reference hides any content from getInputStream.
     */
    public void setReference(Reference reference) {
        this.reference = reference;
    }

}
