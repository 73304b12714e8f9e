package de.lanritro.integration.adapter.adk;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class TestMain {
	private static final Logger logger = Logger.getLogger(TestMain.class);
	
	public static void main(String[] args) {
		Hashtable params = new Hashtable();
		// execute reads only the "input" entry, so this "file" path is not read by it.
		params.put("file", "C:\\Dokumente und Einstellungen\\user\\IdeaProjects\\MyADK_Adapter\\templates\\test.xml");
		ADKAdapter adapter = new ADKAdapter();
		logger.debug(adapter.execute(params));
	}
}
