/*
 * Holds a message and its root state; run rewrites the message's element list once, using two
 * parallel stacks, one of states and one of the element lists being filled.
 */
package de.lanritro.integration.adapter.edifact.structures;

import de.lanritro.integration.adapter.edifact.OutputElement;
import de.lanritro.integration.adapter.edifact.Segment;
import de.lanritro.integration.adapter.edifact.SegmentGroupSC;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Regroups the segments of one message (UNH group) into nested segment groups, following the
 * states of its message type.
 */
public class Segmenter {
	private SegmentGroupSC unh;
	private SG_State root;

	public Segmenter(SegmentGroupSC unh, SG_State root) {
		this.unh = unh;
		this.root = root;
	}

	/**
	 * A segment goes to the innermost open group whose state knows its tag, closing the groups
	 * inside it. If the tag opens a group there, the segment becomes the head of a new group.
	 * A tag no open state knows stays a segment of the message.
	 */
	public void run() {
		Stack<SG_State> states = new Stack<SG_State>();
		Stack<List<OutputElement>> lists = new Stack<List<OutputElement>>();
		List<OutputElement> result = new ArrayList<OutputElement>();
		// The root stays at the bottom of both stacks, and the loop never pops below size 1, so a
		// tag that no open state knows lands in the top-level result.
		states.push(root);
		lists.push(result);

		for (OutputElement element : unh.getElements()) {
			// Non-segment elements, such as existing groups, go to the innermost list without
			// changing the stacks.
			if (!(element instanceof Segment)) {
				lists.peek().add(element);
				continue;
			}
			Segment segment = (Segment) element;
			// Closes inner groups until a state knows the tag; for example, a tag unknown to the
			// current nested group pops that group and is tried in its parent.
			while (states.size() > 1 && !states.peek().knows(segment.getTag())) {
				states.pop();
				lists.pop();
			}
			Group group = states.peek().getGroup(segment.getTag());
			if (group == null) {
				lists.peek().add(segment);
			} else {
				SegmentGroupSC sg = new SegmentGroupSC();
				// The opening segment is stored as the head of the new group and is not added to
				// the current list itself.
				sg.setHead(segment);
				lists.peek().add(sg);
				states.push(group.getState());
				lists.push(sg.getElements());
			}
		}
		// The old element list is replaced by the newly built top-level list.
		unh.setElements(result);
	}
}
