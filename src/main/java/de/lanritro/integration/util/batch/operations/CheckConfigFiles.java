/*
 * Checks that the configuration files named by the FA and TA adapter actions of each process
 * exist. GetFAandTAActionsConfParams supplies maps from key to config path, and
 * ConfigurationFileExists tests each path. Missing files are stored with fileCheck's message,
 * printed under the process name and counted once per file. Either kind can be switched off with
 * setCheckFa or setCheckTa before apply; both are on by default.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CheckConfigFiles implements Operation {

	private GetFAandTAActionsConfParams actions;
	private ConfigurationFileExists fileCheck;
	private PrintName print;
	private Map problems;
	private int counter;
	private boolean checkFa;
	private boolean checkTa;

	public CheckConfigFiles() {
		actions = new GetFAandTAActionsConfParams();
		fileCheck = new ConfigurationFileExists();
		print = new PrintName();
		
		problems = new HashMap();
		counter = 0;
		checkFa = true;
		checkTa = true;
	}

	public void apply(File file) {
		problems = new HashMap();
		actions.apply(file);
		if (checkFa) {
			Map faAdapters = actions.getFaAdapters();
			testConfFiles(file, faAdapters);
		} 
		if (checkTa) {
			Map taAdapters = actions.getTraAdapters();
			testConfFiles(file, taAdapters);
		}
		printCheckResult(file);
	}

	public void setCheckFa(boolean checkFa) {
		this.checkFa = checkFa;
	}

	public void setCheckTa(boolean checkTa) {
		this.checkTa = checkTa;
	}

	private void printCheckResult(File file) {
		if (!problems.isEmpty()) {
			counter++;
			print.apply(file);
			Iterator iterator = problems.keySet().iterator();
			while (iterator.hasNext()) {
				String actionLabel = (String) iterator.next();
				String problem = (String) problems.get(actionLabel);
				System.out.println("\tAction '" + actionLabel + "': "
						+ problem);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void testConfFiles(File file, Map adapters) {
		Iterator iterator = adapters.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			String config = (String) adapters.get(key);
			// fileCheck is shared, so each entry runs set path, apply, then read result in that
			// order.
			fileCheck.setConfFile(config);
			fileCheck.apply(file);
			if (!fileCheck.fileExists()) {
				problems.put(key, fileCheck.getResultMessage());
			}
		}
	}

	public String summary() {
		return "There were " + counter
				+ " files with config file problems.";
	}

	/**
	 * Reflects only the latest apply, because apply replaces problems.
	 */
	public boolean fileHasConfigProblems() {
		return !problems.isEmpty();
	}
}
