/*
 * Finds which actions of a process definition can be reached from action "0". The constructor
 * reads the file at repositoryPath/baseDir/processName with StAX and stops at the first
 * Transitions element. It builds a map from each From action to the To actions of its transitions
 * and walks that map. The resulting set is then queried through isActionReachable.
 */
package de.lanritro.integration.util.processdocumentation;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.log4j.Logger;

public class ProcessActionReachability {

	private static final XMLInputFactory factory = XMLInputFactory.newInstance();

	static {
		// external entities are not resolved while reading process files
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	}

	private static final Logger logger = Logger.getLogger(ProcessActionReachability.class);

	/**
	 * Action ids are kept as strings in string order, so the debug log lists "10" before "5".
	 */
	private final Set reachable = new TreeSet();

	public ProcessActionReachability(String repositoryPath, String baseDir,
			String processName) {
		ProcessWorkflow(repositoryPath, baseDir + "/" + processName);
	}

	private void ProcessWorkflow(String repositoryPath, String process) {
		try {
			FileInputStream stream = new FileInputStream(repositoryPath + "/"
					+ process);

			XMLEventReader read = factory.createXMLEventReader(stream);
			boolean readProcess = true;
			while (readProcess) {
				XMLEvent event = read.nextEvent();

				if (event.isStartElement()) {
					// QName.toString puts a namespace URI in braces before the local part, so only
					// elements without a namespace match these plain names.
					String elName = event.asStartElement().getName().toString();
					if (elName.equals("Transitions")) {
						transitionsElement(read);
						readProcess = false;
					}

				}
				// Without a Transitions element the loop ends here and reachable stays empty.
				if (event.isEndDocument()) {
					// stop at the end of the document
					readProcess = false;
				}
			}
			read.close();
			stream.close();
		} catch (FileNotFoundException e) {
			// missing process files are ignored
		} catch (XMLStreamException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
	}

	private void transitionsElement(XMLEventReader read)
			throws XMLStreamException {
		Map tmap = new HashMap();

		boolean run = true;
		while (run) {
			XMLEvent event = read.nextEvent();
			if (event.isStartElement()) {
				String name = event.asStartElement().getName().toString();
				if (name.equals("Transition")) {
					transitionElement(read, tmap);
				}
			}

			if (event.isEndElement()) {
				String name = event.asEndElement().getName().toString();
				if (name.equals("Transitions")) {
					run = false;
				}
			}
		}
		// walk the transitions starting at action "0"; "999" is not recorded
		Stack reached = new Stack();
		// The start action enters reachable only if some transition leads back to it; for example
		// 0→5, 5→7 and 5→999 give {5, 7}.
		reached.push("0");
		while (!reached.empty()) {
			String action = (String) reached.pop();
			List to = (List) tmap.get(action);

			if (to != null) {
				Iterator iter = to.iterator();
				while (iter.hasNext()) {
					String a = (String) iter.next();
					if (!a.equals("999")) {
						// Pushing an action only on its first sighting visits each action once and
						// keeps cycles such as 5→7→5 from looping forever.
						if (!reachable.contains(a)) {
							reachable.add(a);
							reached.push(a);
						}
					}
				}
			}
		}
		logger.debug("Reachable: " + reachable);
	}

	private void transitionElement(XMLEventReader read, Map tmap)
			throws XMLStreamException {

		// These lists collect every action of one Transition, so a transition with two From
		// entries links each of them to all of its To entries.
		List from = new ArrayList();
		List to = new ArrayList();
		String name;
		String action;
		boolean run = true;
		while (run) {
			XMLEvent event = read.nextEvent();

			if (event.isStartElement()) {
				name = event.asStartElement().getName().toString();
				if (name.equals("From")) {
					// From and To elements are expected to carry an action attribute.
					action = event.asStartElement().getAttributeByName(
							new QName("action")).getValue();
					from.add(action);
				}

				if (name.equals("To")) {
					action = event.asStartElement().getAttributeByName(
							new QName("action")).getValue();
					to.add(action);
				}
			}

			if (event.isEndElement()) {
				name = event.asEndElement().getName().toString();
				if (name.equals("Transition")) {
					run = false;
				}
			}

		}
		// Each From action gets its own list; a later transition with the same From adds its
		// targets to the earlier ones.
		for (int i = 0; i < from.size(); i++) {
			List targets = (List) tmap.get(from.get(i));
			if (targets == null) {
				targets = new ArrayList();
				tmap.put(from.get(i), targets);
			}
			targets.addAll(to);
		}
	}

	/**
	 * Returns 1 for an action reached from "0" and 0 otherwise, which is every id when the file
	 * was missing or had no transitions.
	 */
	public int isActionReachable(String actionId) {
		if (reachable.contains(actionId)) {
			return 1;
		} else {
			return 0;
		}

	}

}
