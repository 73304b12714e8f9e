/*
 * Issues opaque element identities: each call to next() wraps a fresh java.rmi.server.UID string.
 * equals and hashCode are not overridden, so map lookups match by instance, not by text.
 */
package de.lanritro.integration.adapter.fileconverter.client.builder;

import java.rmi.server.UID;

public class ElementPointer {
    private String myAddress;

    private ElementPointer(String address) {
        myAddress = address;
    }

    
    // ! ---- operations ---- !
    
    public static ElementPointer next() {
        return new ElementPointer(new UID().toString());
    }
    
    
    // ! ---- toString() ---- !
    
    public String toString() {
        return myAddress.toString();
    }
}
