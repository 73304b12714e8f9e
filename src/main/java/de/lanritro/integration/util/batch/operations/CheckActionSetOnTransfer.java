/*
 * Flags iXroute actions whose "action" parameter is empty or blank, printing the process name with
 * each offending label and counting processes that have at least one.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class CheckActionSetOnTransfer implements Operation {

	private ReadDocument reader;
	private PrintName print;
	private Map problems;
	private int counter;

	public CheckActionSetOnTransfer() {
		reader = new ReadDocument();
		print = new PrintName();
		
		problems = new HashMap();
		counter = 0;
	}

	@SuppressWarnings("unchecked")
	public void apply(File file) {
		// Reset per file so printResult shows only this process, while counter keeps the running
		// total.
		problems = new HashMap();
		reader.apply(file);
		Document process = reader.getDocument();
		
		List actionsEl = process.getRootElement()
				.selectNodes("Actions/Action[Module = 'iXroute']");
		Iterator iterator = actionsEl.iterator();
		while (iterator.hasNext()) {
			Element xrouteAction = (Element) iterator
					.next();
			String action = xrouteAction
					.selectSingleNode(
							"Parameters/Parameter[name='action']/value")
					.getText();
			String label = xrouteAction
					.selectSingleNode(
							"Label")
					.getText();
			// trim() makes an all-blank value count as empty, e.g. "  " has length 0 after
			// trimming.
			if (action.trim().length()==0) {
				problems.put(label,"Parameter action is empty");
			}
		}

		printResult(file);
	}

	@SuppressWarnings("unchecked")
	private void printResult(File file) {
		if (!problems.isEmpty()) {
			print.apply(file);
			// Labels are map keys, so two flagged actions sharing a label print once.
			Iterator iterator = problems.keySet().iterator();
			while (iterator.hasNext()) {
				String adapterName = (String) iterator.next();
				System.out.println("\tTransfer '" + adapterName
						+ "' " + problems.get(adapterName));
			}
			counter++;
		}
	}

	public String summary() {
		return "There were " + counter
		+ " processes with an empty action in transfer adapter.";
	}
}
