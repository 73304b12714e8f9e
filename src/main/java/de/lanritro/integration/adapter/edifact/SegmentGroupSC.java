package de.lanritro.integration.adapter.edifact;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of Segments. This group holds the first and the last segment of the group, and all
 * nested groups too. So the group holds all segments and nested groups between and including
 * the group creator segment and its corresponding ending segment.
 *
 */
public class SegmentGroupSC implements OutputElement {
    /**
     * The segment that opens the group. Nested segments and groups go in elements, not here.
     */
    private Segment head;
    private Segment tail;
    private List<OutputElement> elements;

    /**
     * Elements starts empty rather than null.
     */
    public SegmentGroupSC() {
        elements = new ArrayList<OutputElement>();
    }

    public Segment getHead() {
        return head;
    }

    public void setHead(Segment head) {
        this.head = head;
    }

    public Segment getTail() {
        return tail;
    }

    public void setTail(Segment tail) {
        this.tail = tail;
    }

    /**
     * Returns the live list, so callers that add to it change this group.
     */
    public List<OutputElement> getElements() {
        return elements;
    }
    
    public void setElements(List<OutputElement> elements){
    	this.elements = elements;
    }
    

    /**
     * Only the head is shown, not the nested elements.
     */
    public String toString(){
    	return new StringBuilder("Group: ").append(this.getHead()).toString();
    }
}
