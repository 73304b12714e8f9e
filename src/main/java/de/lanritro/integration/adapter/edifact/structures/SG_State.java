/*
 * Describes one segment group as a table of tags that Segmenter consults while walking a message:
 * knows answers whether a tag belongs here, and getGroup answers whether it opens a nested group.
 */
package de.lanritro.integration.adapter.edifact.structures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The segments of one segment group of a message type. A subclass lists the tags of its group with
 * addOp in the order of the message layout; a tag given a group number and state class opens that
 * nested group.
 */
public abstract class SG_State {

	/**
	 * The tags of the group. Subclasses remove the first, the tag that opens the group, so that
	 * tag met again opens a new group in the parent.
	 */
	protected List<String> order = new ArrayList<String>();

	/**
	 * Keyed by tag, so adding the same tag twice with a group keeps only the last group.
	 */
	private Map<String, Group> groups = new HashMap<String, Group>();

	protected void addOp(String tag) {
		order.add(tag);
	}

	/**
	 * The tag also goes into order, so knows reports true for a group-opening tag as well.
	 */
	protected void addOp(String tag, int groupNo, Class<? extends SG_State> stateClass) {
		order.add(tag);
		groups.put(tag, new Group(groupNo, stateClass));
	}

	/**
	 * A linear list lookup over the tags; package-private, so only classes of this package call
	 * it.
	 */
	boolean knows(String tag) {
		return order.contains(tag);
	}

	/**
	 * @return the group the tag opens, null for a plain segment of this group
	 */
	Group getGroup(String tag) {
		return groups.get(tag);
	}
}
