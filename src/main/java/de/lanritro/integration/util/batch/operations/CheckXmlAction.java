/*
 * Collects the labels of Actions whose Module is iXxml and whose 'action' parameter is blank. It
 * then prints the file path followed by one line per label. The counter adds one for each file
 * with at least one such action and is reported by summary.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;

public class CheckXmlAction implements Operation {

	private ReadDocument reader = new ReadDocument();
	private PrintName print = new PrintName();
	/**
	 * Replaced on each apply so earlier files are not reported again; as a set, repeated labels
	 * print once.
	 */
	private Set problems = new HashSet();
	private int counter = 0;

	public void apply(File file) {
		problems = new HashSet();
		reader.apply(file);
		Document document = reader.getDocument();
		List xmls = document.getRootElement().selectNodes("Actions/Action[Module='iXxml']");
		Iterator iterator = xmls.iterator();
		while(iterator.hasNext()){
			Element xml = (Element) iterator.next();
			String label = xml.selectSingleNode("Label").getText();
			// If the Label or the parameter node is missing, selectSingleNode yields null and the
			// exception escapes apply.
			String action = xml.selectSingleNode("Parameters/Parameter[name='action']/value").getText();
			if(action.trim().length() == 0) 
				problems.add(label);
		}
		printResult(file);
	}

	private void printResult(File file) {
		if(problems.isEmpty()) {
			return;
		}
		else {
			counter++;
			print.apply(file);
			Iterator iterator = problems.iterator();
			while(iterator.hasNext()) {
				String label = (String) iterator.next();
				System.out.println("\t XML action '"+label+"' has no action set.");
			}
		}
	}

	public String summary() {
		return "There were " + counter + " processes with no action on XML.";
	}

}
