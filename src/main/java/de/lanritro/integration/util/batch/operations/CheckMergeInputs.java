/*
 * Flags processes where an iXmerge action is fed by inputs that form a listed combination. For
 * each merge, a Merge gathers the Action elements named as From in the transition leading to it,
 * and canBeAProblem tests each pair in problemCombinations against them. A process is printed and
 * counted once when any merge matches. Merge reuses the outer fileExists and config helpers.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class CheckMergeInputs implements Operation {

	private ReadDocument reader;
	private PrintName print;
	private ConfigurationFileExists fileExists;
	private ReadFAConfiguration config;
	/**
	 * Merges flagged in the current file; replaced on each apply.
	 */
	private Set problems;
	private int counter;

	public CheckMergeInputs() {
		reader = new ReadDocument();
		print = new PrintName();
		fileExists = new ConfigurationFileExists();
		config = new ReadFAConfiguration();
		
		problems = new HashSet();
		counter = 0;
	}

	@SuppressWarnings("unchecked")
	public void apply(File file) {
		problems = new HashSet();
		reader.apply(file);
		Document process = reader.getDocument();
		
		List merges = process.getRootElement().selectNodes("Actions/Action[Module='iXmerge']");
		
		Element transitionsEl = (Element) process.getRootElement().selectSingleNode("Transitions");
		
		Element actionsEl = (Element) process.getRootElement().selectSingleNode("Actions");
		
		Iterator iterator = merges.iterator();
		while (iterator.hasNext()) {
			Element mergeEl =  (Element)iterator.next();
			Merge merge = new Merge(mergeEl, transitionsEl, actionsEl, file);
			if (merge.canBeAProblem()) {
				problems.add(merge);
			}
		}

		printResult(file);
	}

	private void printResult(File file) {
		if (!problems.isEmpty()) {
			counter++;
			print.apply(file);
		}
	}

	public String summary() {
		return "There were " + counter
		+ " processes with possible Merge problem.";
	}

	public class Merge {
		private Set actions;
		private String label;
		private File file;
		private Set problemCombinations;
		
		public Merge(Element mergeEl, Element transitionsEl, Element actionsEl, File file) {
			actions = new HashSet();
			label = null;
			this.file = null;
			problemCombinations = new HashSet();
			// Both members of a pair must be present; "iXcontext" is matched by module name, and
			// any other value as an FA code in an adapter configuration.
			problemCombinations.add(new String[]{"FA_000015", "DocumentPropertiesAdapter"});
			problemCombinations.add(new String[]{"FA_000015", "iXcontext"});
			
			this.file = file;
			String actionId = mergeEl.attributeValue("id");
			label = mergeEl.selectSingleNode("Label").getText();
			// Only the first transition whose To targets this merge is used; with none, actions
			// stays empty and canBeAProblem returns false.
			Element transition = (Element) transitionsEl.selectSingleNode("Transition[To/@action='"+actionId+"']");
			if (transition != null) {
				@SuppressWarnings("unchecked")
				List fromActions = (List)transition.selectNodes("From/@action");
				Iterator iterator = fromActions.iterator();
				while (iterator.hasNext()) {
					Attribute actionIdEl = (Attribute)iterator.next();
					Element action = (Element) actionsEl.selectSingleNode("Action[@id='"+actionIdEl.getText()+"']");
					actions.add(action);
				}
			} 
		}

		public boolean canBeAProblem() {
			Iterator iterator = problemCombinations.iterator();
			while (iterator.hasNext()) {
				String[] problemCase = (String[]) iterator.next();
				// The two members may match through different inputs. Example: an iXadMan input
				// configured as FA_000015 plus an iXcontext input satisfies the second pair.
				if (isProblem(problemCase[0]) && isProblem(problemCase[1])) {
					return true;
				}
			}
			return false;
		}

		private boolean isProblem(String adapter) {
			if (adapter.equals("iXcontext")) {
				return isOneContext();
			} else {
				return isOneSpecifiedFAAdapter(adapter);
			}
		}

		private boolean isOneContext() {
			Iterator iterator = actions.iterator();
			while (iterator.hasNext()) {
				Element action = (Element)iterator.next();
				String module = action.selectSingleNode("Module").getText();
				if (module.equals("iXcontext")) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Reads only iXadMan inputs whose configuration file exists, and returns true at the first
		 * one that identifies as adapterCode.
		 */
		private boolean isOneSpecifiedFAAdapter(String adapterCode) {
			Iterator iterator = actions.iterator();
			while (iterator.hasNext()) {
				Element action = (Element)iterator.next();
				String module = action.selectSingleNode("Module").getText();
				if (module.equals("iXadMan")) {
					String faConfig = action
					.selectSingleNode(
							"Parameters/Parameter[name='adapter']/value")
					.getText();
					
					fileExists.setConfFile(faConfig);
					fileExists.apply(file);
					if (fileExists.fileExists()) {
						config.apply(fileExists.getFileSystemFile());
						if (config.isSpecifiedFA(adapterCode)) {
							return true;
						}
					}
				}
			}
			return false;
		}

		/**
		 * Appends the raw XML of each input after the label.
		 */
		public String toString() {
			String result = "Merge '"+label+"'inputs:";
			Iterator iterator = actions.iterator();
			while (iterator.hasNext()) {
				Element action = (Element)iterator.next();
				result = result.concat(action.asXML());
			}
			return result;
		}
	}

}
