/*
 * Plain model of one conversion: input and output MIME types, a scheme, named hint strings and the
 * two envelopes. The buildlets fill it while reading, and DataBuildlet writes it back out.
 */
package de.lanritro.integration.adapter.fileconverter.client.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper object for a binary conversion request/response. 
 * 
 * Should be marshalled/unmarshalled to/from xml using SAX.
 *  
 */
public class Data {

    // ! ---- instance variables ---- !
    
    private String inputMIMEType;
    private String outputMIMEType;
    private String scheme;
    /**
     * Hint names are unique; adding a name again replaces its value.
     */
    private Map hints = new HashMap();
    private Envelope inputEnvelope;
    private Envelope outputEnvelope;
    
    
    
    // ! ---- public methods ----- !

    public void addHint(String name, String value) {
        hints.put(name, value);
    }

    /**
     * Returns null for a name that was never added.
     */
    public String getHint(String name) {
        return (String) hints.get(name);
    }
    
    /**
     * Returns the map's live key set rather than a copy, so hints added later show up in it.
     */
    public Set getHintNames() {
        return hints.keySet();
    }


    // ! ---- getter ---- !
    
    public Envelope getInputEnvelope() {
        return inputEnvelope;
    }


    public String getInputMIMEType() {
        return inputMIMEType;
    }


    public Envelope getOutputEnvelope() {
        return outputEnvelope;
    }

    
    /**
     * Fails if an output envelope is already set, whether it was created here or given through
     * setOutputEnvelope.
     */
    public Envelope createOutputEnvelope() {
        if (outputEnvelope != null) {
            throw new IllegalStateException("Output Envelope has already been created");
        }

        outputEnvelope = new Envelope();
        
        return outputEnvelope;
    }
    

    public String getOutputMIMEType() {
        return outputMIMEType;
    }


    public String getScheme() {
        return scheme;
    }


    
    // ! ---- setter ---- !
    
    public void setInputEnvelope(Envelope inputEnvelope) {
        this.inputEnvelope = inputEnvelope;
    }


    public void setInputMIMEType(String inputMIMEType) {
        this.inputMIMEType = inputMIMEType;
    }


    /**
     * Replaces any output envelope without the check that createOutputEnvelope makes.
     */
    public void setOutputEnvelope(Envelope outputEnvelope) {
        this.outputEnvelope = outputEnvelope;
    }


    public void setOutputMIMEType(String outputMIMEType) {
        this.outputMIMEType = outputMIMEType;
    }


    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
