/*
 * Marks a process as bad when a transition has several conditions and a later one refers to
 * actions the first does not. areConditionsOk walks every Transition under Transitions, and
 * checkTransition compares each condition's action id set with the first condition's. A bad
 * process is printed and counted.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;

public class CheckConditions implements Operation {

	/**
	 * The descendant axis catches actions nested at any depth inside a condition.
	 */
	private static final String ALL_ACTIONS = "descendant::Action";
	private static final String ALL_CONDITIONS = "*/Condition";
	private static final String TRANSITION = "Transition";
	private static final String TRANSITIONS = "Transitions";
	private final ReadDocument reader;
	private final PrintName print;
	private int badCount;

	public CheckConditions() {
		reader = new ReadDocument();
		print = new PrintName();
		badCount = 0;
	}

	public void apply(File file) {
		reader.apply(file);
		Document process = reader.getDocument();
		if (!areConditionsOk(process)) {
			print.apply(file);
			badCount++;
		}

	}

	private boolean areConditionsOk(Document process) {
		@SuppressWarnings("unchecked")
		List transitions = process.getRootElement().
			selectSingleNode(TRANSITIONS).selectNodes(TRANSITION);
		// Stops at the first failing transition, since one is enough to mark the process bad.
		for (int i = 0; i < transitions.size(); i++) {
			if(!checkTransition((Element)transitions.get(i))) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean checkTransition(Element transition) {
		List conditions = transition.selectNodes(ALL_CONDITIONS);
		// Zero or one condition leaves nothing to compare, so the transition passes.
		if (conditions.size() > 1) {
			Set actionIds = getActionIds((Element)conditions.get(0));
			for (int i = 1; i < conditions.size(); i++) {
				if (!containsSameActionIds(actionIds, (Element)conditions.get(i))) {
					return  false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Subset test: true when each id of the condition is in actionIds, and extra ids in actionIds
	 * are allowed. Example: first {a, b}, then {a} passes while {c} fails.
	 */
	private boolean containsSameActionIds(Set actionIds, Element condition) {
		Set newActionIds = getActionIds(condition);
		Iterator it = newActionIds.iterator();
		while (it.hasNext()) {
			if (!actionIds.contains(it.next())) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private Set getActionIds(Element condition) {
		List actions = condition.selectNodes(ALL_ACTIONS);
		Set actionIds = new HashSet();
		for (int i = 0; i < actions.size(); i++) {
			Element action = (Element)actions.get(i);
			// Duplicate ids collapse in the set.
			actionIds.add(action.attribute("id").getText());
		}
		return actionIds;
	}

	public String summary() {
		return "Cound of bad processes:" + badCount;
	}

}
