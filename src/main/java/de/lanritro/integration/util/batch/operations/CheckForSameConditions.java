/*
 * Records process files in which two transitions with conditions carry matching sets of condition
 * action ids. Each qualifying transition becomes a Transition holding its ids and is compared with
 * every earlier one of the same file, and the file is added at the first match. The files list is
 * static, so all instances share it and it keeps growing across every apply; summary prints its
 * size and paths.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;

public class CheckForSameConditions implements Operation {

	private ReadDocument reader;
	private static List files = new ArrayList();

	public CheckForSameConditions() {
		reader = new ReadDocument();
	}

	@SuppressWarnings("unchecked")
	public void apply(File file) {
		reader.apply(file);
		Document process = reader.getDocument();

		Set transitions = new HashSet();
		// Only transitions with at least one Condition under a child element are considered.
		List transitionsEl = process.getRootElement().selectNodes(
				"Transitions/Transition[count(*/Condition) > 0]");
		Iterator iterator = transitionsEl.iterator();
		while (iterator.hasNext()) {
			Element transitionEl = (Element) iterator.next();
			Transition transition = new Transition(transitionEl);

			Iterator iterator2 = transitions.iterator();
			// Matches are found by calling equals on each earlier transition; the set only stores
			// them.
			while (iterator2.hasNext()) {
				Transition previous = (Transition) iterator2.next();
				if (transition.equals(previous)) {
					files.add(file);
					// Returning at the first match adds each file at most once per apply.
					return;
				}
			}
			transitions.add(transition);
		}

	}

	public String summary() {
		String lineSep = System.getProperty("line.separator");
		String result = "There were " + files.size()
				+ " processes with same condition." + lineSep;
		Iterator iterator = files.iterator();
		while (iterator.hasNext()) {
			File fileName = (File) iterator.next();
			result = result.concat(lineSep + "\t" + fileName.getPath());
		}
		return result;
	}

	public class Transition {
		public Set actions = new HashSet();
		public Element transition;

		public Transition(Element transitionEl) {
			transition = transitionEl;
			@SuppressWarnings("unchecked")
			List actionsEl = transitionEl
					.selectNodes("*/Condition/descendant::Action");
			Iterator iterator = actionsEl.iterator();
			while (iterator.hasNext()) {
				Element action = (Element) iterator.next();
				String id = action.attribute("id").getText();
				if (!actions.contains(id)) {
					actions.add(id);
				}
			}
		}

		public boolean containsId(String id) {
			return actions.contains(id);
		}

		/**
		 * Checks one direction only: true when each id of this transition is in the other's.
		 * Example: {a} against {a, b} is true, {a, b} against {a} is false, and a transition with
		 * no ids equals any Transition.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof Transition) {
				Transition other = (Transition) obj;
				Iterator iterator = actions.iterator();
				while (iterator.hasNext()) {
					String actionId = (String) iterator.next();
					if (!other.containsId(actionId)) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		}

		public String toString() {
			String result = "Transition condition actions:";
			Iterator iterator = actions.iterator();

			while (iterator.hasNext()) {
				String action = (String) iterator.next();
				result = result.concat(" " + action);
			}
			return result;
		}

	}

}
