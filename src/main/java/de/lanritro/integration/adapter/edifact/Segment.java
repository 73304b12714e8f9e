/*
 * Holds one parsed segment as mutable state: the tag is set after construction, while both lists
 * start empty and are filled in place through their getters.
 */
package de.lanritro.integration.adapter.edifact;

import java.util.ArrayList;
import java.util.List;

/**
 * One EDIFACT segment: its tag, the further values of its first data element (references) and
 * its other data elements, each a list of components.
 */
public class Segment implements OutputElement {
    private String tag;
    private List<String> references = new ArrayList<String>();
    /**
     * The outer list has one entry per data element after the first, and each inner list holds
     * that element's components.
     */
    private List<List<String>> components = new ArrayList<List<String>>();

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the live list.
     */
    public List<String> getReferences() {
        return references;
    }

    /**
     * Returns the live list.
     */
    public List<List<String>> getComponents() {
        return components;
    }

    /**
     * Debug format, e.g. "UNH [] [[1], [UTILMD, D, 02B, UN]]".
     */
    public String toString() {
        // String.valueOf turns a null tag into "null" instead of throwing; the two lists print
        // through their own toString.
        return new StringBuilder(String.valueOf(tag)).append(' ').append(references).append(' ').append(components).toString();
    }
}
