/*
 * Wraps a string reference to an output document. Session.getOutputDocument takes one to fetch the
 * content, and StepResult carries one per step. Equality and hash follow the string alone, so two
 * refs with the same text act as the same map key.
 */
package de.lanritro.integration.engine.debug.api;

import java.io.Serializable;

public class DocRef  implements Serializable {

    private static final long serialVersionUID = 2224393277424566728L;
    private String stringifiedDocRef;

    public DocRef() {
    }

    public DocRef(String docRef)
    {
        if (docRef == null) throw new NullPointerException("docRef can't be null");
        this.stringifiedDocRef = docRef;
    }

    public String getStringifiedDocRef()
    {
        return stringifiedDocRef;
    }

    public String toString()
    {
        return getClass()+"["+getStringifiedDocRef()+"]";
    }

    public int hashCode()
    {
        // Throws NullPointerException when the ref was built with the no-arg constructor and never
        // set.
        return stringifiedDocRef.hashCode();
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof DocRef)
        {
            DocRef docRef = (DocRef)obj;
            return docRef.stringifiedDocRef.equals(stringifiedDocRef);
        }
        else return false;
    }

    public void setStringifiedDocRef(String stringifiedDocRef) {
        this.stringifiedDocRef = stringifiedDocRef;
    }
}
