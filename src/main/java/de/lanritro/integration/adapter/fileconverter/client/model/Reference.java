/*
 * Mutable holder of a single URL, null until setUrl is called; the getter returns the same URL
 * object that was stored.
 */
package de.lanritro.integration.adapter.fileconverter.client.model;

import java.net.URL;

/**
 * The URL of binary data that an {@link Envelope} holds by reference
 * instead of as content.
 * 
 */
public class Reference {

    // ! ---- instance variables ---- !
    
    private URL url;


    // ! ---- getter and setter ---- !
    
    public URL getUrl() {
        return url;
    }


    public void setUrl(URL url) {
        this.url = url;
    }
}
