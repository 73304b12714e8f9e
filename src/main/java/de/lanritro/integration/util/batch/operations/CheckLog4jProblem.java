/*
 * Flags processes with an FA_000021 adapter action whose incoming transitions place it oddly. For
 * each iXadMan action whose configuration exists and identifies as FA_000021, a Log4jAdapter
 * inspects the transitions leading to it. checkResult prints the process name with each message
 * and counts the process once.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class CheckLog4jProblem implements Operation {

	private ReadDocument reader;
	private PrintName print;
	private ReadFAConfiguration config;
	private ConfigurationFileExists fileCheck;
	private List problems;
	private int count;

	public CheckLog4jProblem() {
		reader = new ReadDocument();
		print = new PrintName();
		config = new ReadFAConfiguration();
		
		fileCheck = new ConfigurationFileExists();
		
		problems = new ArrayList();
		count = 0;
	}

	@SuppressWarnings("unchecked")
	public void apply(File file) {
		// The problem list is per file, while count keeps the total.
		problems = new ArrayList();
		reader.apply(file);
		Document process = reader.getDocument();
		
		// Looked up once and handed to every Log4jAdapter.
		Element transitionsEl = (Element) process.getRootElement().selectSingleNode("Transitions");
		
		List actionsEl = process.getRootElement()
				.selectNodes("Actions/Action[Module = 'iXadMan']");
		Iterator iterator = actionsEl.iterator();
		while (iterator.hasNext()) {
			Element admanAction = (Element) iterator
					.next();
			String faConfig = admanAction
					.selectSingleNode(
							"Parameters/Parameter[name='adapter']/value")
					.getText();
			admanAction
					.selectSingleNode(
							"Label")
					.getText();
			
			fileCheck.setConfFile(faConfig);
			fileCheck.apply(file);
			if (fileCheck.fileExists()) {
				File configFile = fileCheck.getFileSystemFile();
				config.apply(configFile);
				if (config.isSpecifiedFA("FA_000021")) {
					Log4jAdapter adapter = new Log4jAdapter(admanAction, transitionsEl);
					if (adapter.isProblem) {
						problems.add(adapter);
					}
				}
			}
			
		}
		checkResult(file);
	}

	private void checkResult(File file) {
		if (problems.size()>0) {
			count++;
			print.apply(file);
			Iterator iterator = problems.iterator();
			while (iterator.hasNext()) {
				Log4jAdapter adapter = (Log4jAdapter) iterator.next();
				System.out.println("\t" + adapter.getProblemMessage());
			}
		}
	}

	public String summary() {
		return "There are " + count + " processes with possible Log4j problem.";
	}
	
	
	/**
	 * The constructor runs the whole analysis for one action id, so isProblem and problemMessage
	 * are settled once it returns.
	 */
	public class Log4jAdapter {
		private String actionId;
		private boolean isProblem;
		private String problemMessage;
		
		public Log4jAdapter(Element admanAction, Element transitionsEl) {
			isProblem = false;
			actionId = admanAction.attributeValue("id");
			analizeTransitions(transitionsEl);
		}

		@SuppressWarnings("unchecked")
		private void analizeTransitions(Element transitionsEl) {
			// Each transition with a To aimed at this action is checked, and when several fail the
			// last message wins.
			List logTransitionsEl = transitionsEl.selectNodes("Transition[To/@action = '"+actionId+"']");
			Iterator iterator = logTransitionsEl.iterator();
			while (iterator.hasNext()) {
				Element transitionEl = (Element) iterator.next();
				Element toEl = (Element)transitionEl.selectSingleNode("To[@action='"+actionId+"']");
				List conditionsEl = toEl.selectNodes("Condition");
				String priority = toEl.attributeValue("priority");
				if (priority == null) {
					//Not first in transition and no priority
					Element toNotLastAction = (Element)transitionEl.selectSingleNode("To[@action = '"+actionId+"' and position() > 1]");
					if (toNotLastAction!=null && conditionsEl.size()==0) {
						isProblem = true;
						problemMessage = "Log4j Adapter(actionId="+actionId+") has no priority and is not the first action in transition.";
					}
				} else {
					// Any explicit priority other than "1", such as "2", is flagged.
					if (!priority.equalsIgnoreCase("1")) {
						isProblem = true;
						problemMessage = "Log4j Adapter(actionId="+actionId+") priority is other than 1";
					}
				}
			}
		}
		public boolean isProblem() {
			return isProblem;
		}
		public String getProblemMessage() {
			return problemMessage;
		}
		
	}
}
